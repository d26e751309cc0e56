/*
 * Holds a carrier's numeric id, code, display name and image URL, all set by a constructor and
 * read back through getters; the two-argument constructor fills code and image URL with empty
 * strings.
 */
package com.quarivo.asenov.getaway;

public class Carrier {

    private String code;
    private String name;
    private String imageUrl;
    private int carrierId;

    public Carrier(int id, String name) {
        this(id, "", name, "");
    }

    public Carrier(int id, String code, String name, String imageUrl) {
        carrierId = id;
        this.code = code;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
