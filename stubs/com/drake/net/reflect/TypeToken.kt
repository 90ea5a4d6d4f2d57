// Stand-in for the Net library's (com.drake.net) TypeToken, which is not served: a subclass keeps
// its type argument at run time. Only its constructor is called here.
package com.drake.net.reflect

abstract class TypeToken<T>
