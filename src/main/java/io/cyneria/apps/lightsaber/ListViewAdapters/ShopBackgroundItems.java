/*
 * Holds one background entry with its name, image url, hash and price, and lets its url be
 * repointed at a local file.
 */
package io.cyneria.apps.lightsaber.ListViewAdapters;

import java.io.File;

public class ShopBackgroundItems {
    public String name;
    public String url;
    public String hash;
    public int price;

    public ShopBackgroundItems() {
        name = "null";
    }

    public ShopBackgroundItems(String name, String url, String hash, int price) {
        this.name = name;
        this.url = url;
        this.hash = hash;
        this.price = price;
    }

    /**
     * Two entries match when their hashes are equal; item and item.hash must not be null.
     */
    public boolean equals(ShopBackgroundItems item) {
        return item.hash.equals(this.hash);
    }

    public void updatePath(String local) {
        File file = new File(local);
        url = file.getAbsolutePath();
    }

}
