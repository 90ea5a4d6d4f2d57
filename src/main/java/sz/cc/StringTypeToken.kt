/*
 * Fixes the type token's argument to String for reflection-based parsing.
 */
package sz.cc

import com.drake.net.reflect.TypeToken

class StringTypeToken : TypeToken<String>()
