/*
 * Maps integer ids to route modes, each carrying a Chinese label, and from() does the reverse
 * lookup with RIDE as the fallback.
 */
package com.ixrelin.sdk.map.core;

public enum RouteType {
    /** 驾车 **/
    DRIVE(0, "驾车"),
    /** 步行 **/
    WALK(1, "步行"),
    /** 骑行 **/
    RIDE(2, "骑行"),
    /** 公交 **/
    BUS(3, "公交");

    private int id;
    private String des;

    RouteType(int id, String des) {
        this.id = id;
        this.des = des;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Compares each constant's current id to key. An unmatched id such as 7 returns RIDE, and a
     * null key throws while unboxing, is caught, and also returns RIDE.
     */
    public static RouteType from(Integer key) {
        try {
            for (RouteType r : RouteType.values()) {
                if (r.getId() == key) {
                    return r;
                }
            }
        } catch (Exception e) {

        }
        return RouteType.RIDE;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
