/*
 * A goods list entry whose fields are filled from a JSON object by fromJSON.
 */
package com.obbetor.robber.bean;

import org.json.JSONObject;

public class GoodsItem {
    public int goodsId;
    public String goodsName;
    public String merchantName;
    public int quantity;
    public int goodsTypeId;
    public boolean hasRobbered;

    /**
     * The opt getters never throw on missing keys, giving 0, "" or false; merchantName reads
     * "commercialName" and quantity reads "onlineSize".
     */
    public void fromJSON(JSONObject obj) {
        goodsId = obj.optInt("goodsId");
        goodsName = obj.optString("goodsName");
        merchantName = obj.optString("commercialName");
        quantity = obj.optInt("onlineSize");
        goodsTypeId = obj.optInt("goodsTypeId");
        hasRobbered = obj.optBoolean("hasRobbered");
    }
}
