// Stand-in for the native proxy core (an engine library that cannot be had here). It runs no proxy;
// its version call names it a stand-in.
package libcore

object Libcore {
    fun checkVersionX(): String = "stand-in core (no proxy engine)"
}
