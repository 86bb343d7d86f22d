// Stand-in for the TextDrawable library's drawable, which no registry serves: the app only
// declares a field of this type.
package com.amulyakhare.textdrawable;

public class TextDrawable {
}
