/*
 * Holds one helper that reports whether a value is null.
 */
package sz.cc.utils

object Utils {

    fun isNull(value: Any?): Boolean = value == null
}
