package io.quamedor.fabloading;

public final class R {
    public static final class attr {
        /** <p>Must be a color value, in form of "#rgb", "#argb", "#rrggbb" or "#aarrggbb".
<p>This may also be a reference to a resource (in the form
"@[package:]type:name") or
theme attribute (in the form
"?[package:][type:]name")
containing a value of this type.
         */
        public static final int fab_colorDisabled=0x7f01013e;
        /** <p>Must be a color value, in form of "#rgb", "#argb", "#rrggbb" or "#aarrggbb".
<p>This may also be a reference to a resource (in the form
"@[package:]type:name") or
theme attribute (in the form
"?[package:][type:]name")
containing a value of this type.
         */
        public static final int fab_colorNormal=0x7f01013c;
        /** <p>Must be a color value, in form of "#rgb", "#argb", "#rrggbb" or "#aarrggbb".
<p>This may also be a reference to a resource (in the form
"@[package:]type:name") or
theme attribute (in the form
"?[package:][type:]name")
containing a value of this type.
         */
        public static final int fab_colorPressed=0x7f01013b;
        /** <p>Must be a color value, in form of "#rgb", "#argb", "#rrggbb" or "#aarrggbb".
<p>This may also be a reference to a resource (in the form
"@[package:]type:name") or
theme attribute (in the form
"?[package:][type:]name")
containing a value of this type.
         */
        public static final int fab_colorRipple=0x7f01013d;
        /** <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int fab_shadow=0x7f01013f;
        /** <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int fab_type=0x7f010140;
        /** <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int mfl_duration=0x7f01014a;
        /** <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int mfl_onclickLoading=0x7f010149;
        /** <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int mfl_repeat=0x7f01014b;
    }
    public static final class color {
        public static final int material_blue_500=0x7f0d006c;
    }
    public static final class dimen {
        public static final int fab_elevation_lollipop=0x7f09008f;
        public static final int fab_scroll_threshold=0x7f090091;
        public static final int fab_shadow_size=0x7f090092;
        public static final int fab_size_mini=0x7f090093;
        public static final int fab_size_normal=0x7f090094;
    }
    public static final class drawable {
        public static final int fab_shadow=0x7f0200b3;
        public static final int fab_shadow_mini=0x7f0200b4;
    }
    public static final class id {
        public static final int mini=0x7f0f003d;
        public static final int normal=0x7f0f001b;
    }
    public static final class string {
        public static final int app_name=0x7f08007a;
        public static final int define_FloatingActionButton=0x7f08008d;
        public static final int library_FloatingActionButton_author=0x7f0800cc;
        public static final int library_FloatingActionButton_authorWebsite=0x7f0800cd;
        public static final int library_FloatingActionButton_isOpenSource=0x7f0800ce;
        public static final int library_FloatingActionButton_libraryDescription=0x7f0800cf;
        public static final int library_FloatingActionButton_libraryName=0x7f0800d0;
        public static final int library_FloatingActionButton_libraryVersion=0x7f0800d1;
        public static final int library_FloatingActionButton_libraryWebsite=0x7f0800d2;
        public static final int library_FloatingActionButton_licenseId=0x7f0800d3;
        public static final int library_FloatingActionButton_repositoryLink=0x7f0800d4;
    }
    public static final class styleable {
        /** Attributes that can be used with a FloatingActionButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_colorDisabled io.quamedor.fabloading:fab_colorDisabled}</code></td><td></td></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_colorNormal io.quamedor.fabloading:fab_colorNormal}</code></td><td></td></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_colorPressed io.quamedor.fabloading:fab_colorPressed}</code></td><td></td></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_colorRipple io.quamedor.fabloading:fab_colorRipple}</code></td><td></td></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_shadow io.quamedor.fabloading:fab_shadow}</code></td><td></td></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_type io.quamedor.fabloading:fab_type}</code></td><td></td></tr>
           </table>
           @see #FloatingActionButton_fab_colorDisabled
           @see #FloatingActionButton_fab_colorNormal
           @see #FloatingActionButton_fab_colorPressed
           @see #FloatingActionButton_fab_colorRipple
           @see #FloatingActionButton_fab_shadow
           @see #FloatingActionButton_fab_type
         */
        public static final int[] FloatingActionButton = {
            0x7f010044, 0x7f010136, 0x7f010137, 0x7f010138,
            0x7f010139, 0x7f01013a, 0x7f01013b, 0x7f01013c,
            0x7f01013d, 0x7f01013e, 0x7f01013f, 0x7f010140,
            0x7f010222, 0x7f010223
        };
        /**
          <p>This symbol is the offset where the {@link io.quamedor.fabloading.R.attr#fab_colorDisabled}
          attribute's value can be found in the {@link #FloatingActionButton} array.


          <p>Must be a color value, in form of "#rgb", "#argb", "#rrggbb" or "#aarrggbb".
<p>This may also be a reference to a resource (in the form
"@[package:]type:name") or
theme attribute (in the form
"?[package:][type:]name")
containing a value of this type.
          @attr name io.quamedor.fabloading:fab_colorDisabled
        */
        public static final int FloatingActionButton_fab_colorDisabled = 9;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.fabloading.R.attr#fab_colorNormal}
          attribute's value can be found in the {@link #FloatingActionButton} array.


          <p>Must be a color value, in form of "#rgb", "#argb", "#rrggbb" or "#aarrggbb".
<p>This may also be a reference to a resource (in the form
"@[package:]type:name") or
theme attribute (in the form
"?[package:][type:]name")
containing a value of this type.
          @attr name io.quamedor.fabloading:fab_colorNormal
        */
        public static final int FloatingActionButton_fab_colorNormal = 7;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.fabloading.R.attr#fab_colorPressed}
          attribute's value can be found in the {@link #FloatingActionButton} array.


          <p>Must be a color value, in form of "#rgb", "#argb", "#rrggbb" or "#aarrggbb".
<p>This may also be a reference to a resource (in the form
"@[package:]type:name") or
theme attribute (in the form
"?[package:][type:]name")
containing a value of this type.
          @attr name io.quamedor.fabloading:fab_colorPressed
        */
        public static final int FloatingActionButton_fab_colorPressed = 6;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.fabloading.R.attr#fab_colorRipple}
          attribute's value can be found in the {@link #FloatingActionButton} array.


          <p>Must be a color value, in form of "#rgb", "#argb", "#rrggbb" or "#aarrggbb".
<p>This may also be a reference to a resource (in the form
"@[package:]type:name") or
theme attribute (in the form
"?[package:][type:]name")
containing a value of this type.
          @attr name io.quamedor.fabloading:fab_colorRipple
        */
        public static final int FloatingActionButton_fab_colorRipple = 8;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.fabloading.R.attr#fab_shadow}
          attribute's value can be found in the {@link #FloatingActionButton} array.


          <p>May be an integer value, such as "<code>100</code>".
          @attr name io.quamedor.fabloading:fab_shadow
        */
        public static final int FloatingActionButton_fab_shadow = 10;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.fabloading.R.attr#fab_type}
          attribute's value can be found in the {@link #FloatingActionButton} array.


          <p>May be an integer value, such as "<code>100</code>".
          @attr name io.quamedor.fabloading:fab_type
        */
        public static final int FloatingActionButton_fab_type = 11;
        /** Attributes that can be used with a LoadingView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #LoadingView_mfl_duration io.quamedor.fabloading:mfl_duration}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingView_mfl_onclickLoading io.quamedor.fabloading:mfl_onclickLoading}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingView_mfl_repeat io.quamedor.fabloading:mfl_repeat}</code></td><td></td></tr>
           </table>
           @see #LoadingView_mfl_duration
           @see #LoadingView_mfl_onclickLoading
           @see #LoadingView_mfl_repeat
         */
        public static final int[] LoadingView = {
            0x7f010149, 0x7f01014a, 0x7f01014b
        };
        /**
          <p>This symbol is the offset where the {@link io.quamedor.fabloading.R.attr#mfl_duration}
          attribute's value can be found in the {@link #LoadingView} array.


          <p>May be an integer value, such as "<code>100</code>".
          @attr name io.quamedor.fabloading:mfl_duration
        */
        public static final int LoadingView_mfl_duration = 1;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.fabloading.R.attr#mfl_onclickLoading}
          attribute's value can be found in the {@link #LoadingView} array.


          <p>May be an integer value, such as "<code>100</code>".
          @attr name io.quamedor.fabloading:mfl_onclickLoading
        */
        public static final int LoadingView_mfl_onclickLoading = 0;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.fabloading.R.attr#mfl_repeat}
          attribute's value can be found in the {@link #LoadingView} array.


          <p>May be an integer value, such as "<code>100</code>".
          @attr name io.quamedor.fabloading:mfl_repeat
        */
        public static final int LoadingView_mfl_repeat = 2;
    }
}
