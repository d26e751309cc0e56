// Stand-in for MaterialStyledDialogs' Style (not served by any registry here): the header layouts.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON, HEADER_WITH_TITLE
}
