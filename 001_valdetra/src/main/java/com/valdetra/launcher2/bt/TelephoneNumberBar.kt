/*
 * Declares an empty class with no state or members.
 */
package com.valdetra.launcher2.bt

class TelephoneNumberBar {

}
