/*
 * Holds one hilt entry with its image url, padding, hash, price, hilt type and two sound paths,
 * and lets the url and each sound path be repointed at a local file.
 */
package io.cyneria.apps.lightsaber.ListViewAdapters;

import java.io.File;

public class ShopHiltItems {
    public String name;
    public String url;
    public String hash;
    public String padding;
    /**
     * Defaults to 600; neither constructor sets it.
     */
    public int coin_value = 600;
    public int price;
    public int typeHilt;
    public String sound_hilt;
    public String sound_preview;

    public ShopHiltItems() {
        name = "null";
    }

    /**
     * padding comes before hash here, unlike the field order, so arguments must follow this
     * signature.
     */
    public ShopHiltItems(String name, String url, String padding, String hash, int price, int typeHilt, String sound, String soundPreview) {
        this.name = name;
        this.url = url;
        this.padding = padding;
        this.hash = hash;
        this.price = price;
        this.typeHilt = typeHilt;
        this.sound_hilt = sound;
        this.sound_preview = soundPreview;
    }

    public boolean equals(ShopHiltItems item) {
        return item.hash.equals(this.hash);
    }

    public void updatePath(String local) {
        File file = new File(local);
        url = file.getAbsolutePath();
    }

    public void updatePathSound(String sound) {
        File file = new File(sound);
        sound_hilt = file.getAbsolutePath();
    }

    public void updatePathPreview(String preview) {
        File file = new File(preview);
        sound_preview = file.getAbsolutePath();
    }
}
