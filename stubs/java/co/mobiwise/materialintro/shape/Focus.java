// Stand-in for MaterialIntroView's Focus (not served by any registry here): how much of the target the spot shows.
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM, NORMAL, ALL
}
