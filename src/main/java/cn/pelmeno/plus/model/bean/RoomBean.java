/*
 * Response describing one room and its lease, with region, house, room and community fields plus
 * who created the lease and the rent type, on top of BaseResponse. Every field is a String and
 * only getters exist, so the class is read-only through its public methods.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

public class RoomBean extends BaseResponse{

    /**
     * No constructor or setter here assigns these fields, so a RoomBean made with new has every
     * getter returning null; numeric-looking values such as room_no stay text and need parsing
     * before arithmetic.
     */
    private String region_code;
    private String house_no;
    private String room_no;
    private String room_id;
    private String house_name;
    private String kind;
    private String address;
    private String lease_created_by_phone;
    private String region_name;
    private String lease_id;
    private String community_name;
    private String lease_created_by;
    private String room_name;
    private String rent_type;
    private String house_id;
    private String lease_created_by_name;

    public String getRegion_code() {
        return region_code;
    }

    public String getHouse_no() {
        return house_no;
    }

    public String getRoom_no() {
        return room_no;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getHouse_name() {
        return house_name;
    }

    public String getKind() {
        return kind;
    }

    public String getAddress() {
        return address;
    }

    public String getLease_created_by_phone() {
        return lease_created_by_phone;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getLease_id() {
        return lease_id;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public String getLease_created_by() {
        return lease_created_by;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRent_type() {
        return rent_type;
    }

    public String getHouse_id() {
        return house_id;
    }

    public String getLease_created_by_name() {
        return lease_created_by_name;
    }
}
