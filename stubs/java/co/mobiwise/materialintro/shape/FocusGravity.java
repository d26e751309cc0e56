// Stand-in for MaterialIntroView's FocusGravity (not served by any registry here): where on the target the spot sits.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    LEFT, CENTER, RIGHT
}
