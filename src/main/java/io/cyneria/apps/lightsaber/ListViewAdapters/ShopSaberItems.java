/*
 * Holds one saber entry with its image, shadow and preview urls, hash, isWide value and price, and
 * lets all three urls be repointed at local files in one call.
 */
package io.cyneria.apps.lightsaber.ListViewAdapters;

import java.io.File;

public class ShopSaberItems {
    public String name;
    public String url;
    public String hash;
    public String urlPreview;
    public String urlShadow;
    public int isWide;
    public int coin_value = 600;
    public int price;

    public ShopSaberItems() {
        name = "null";
    }

    /**
     * urlShadow comes before urlPreview and isWide before price in this signature, though the
     * fields are assigned in a different order.
     */
    public ShopSaberItems(String name, String url, String urlShadow, String urlPreview, String hash, int isWide, int price) {
        this.name = name;
        this.url = url;
        this.urlShadow = urlShadow;
        this.urlPreview = urlPreview;
        this.hash = hash;
        this.price = price;
        this.isWide = isWide;
    }

    /**
     * Matches on hash alone; item and item.hash must not be null.
     */
    public boolean equals(ShopSaberItems item) {
        return item.hash.equals(this.hash);
    }

    public void updatePath(String localUrl, String localUrlShadow, String localUrlPreview) {
        File file = new File(localUrl);
        url = file.getAbsolutePath();
        file = new File(localUrlShadow);
        urlShadow = file.getAbsolutePath();
        file = new File(localUrlPreview);
        urlPreview = file.getAbsolutePath();
    }
}
