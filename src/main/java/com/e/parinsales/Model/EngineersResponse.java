/*
 * Gson maps a response holding a success flag and an engg_list array into this holder; each array
 * element becomes an Engineer with id, name and mobile strings.
 */
package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EngineersResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("engg_list")
    public List<Engineer> engineers;

    public class Engineer {
        @SerializedName("u_id")
        public String id;

        @SerializedName("u_name")
        public String name;

        @SerializedName("u_mobile")
        public String mobile;
    }
}
