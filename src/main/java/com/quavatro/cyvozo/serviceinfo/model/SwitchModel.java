/*
 * A named switch entry that Gson maps from JSON, with equals, hashCode and toString covering all
 * three fields.
 */
package com.quavatro.cyvozo.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class SwitchModel implements ProguardKeep {
    @SerializedName("name")
    public String name = "";
    /**
     * The JSON keys default and switch are Java keywords, so the fields carry a trailing
     * underscore and rely on SerializedName for the mapping.
     */
    @SerializedName("default")
    public int default_ = 0;
    @SerializedName("switch")
    public int switch_ = 0;

    public SwitchModel() {
    }

    /**
     * ServiceInfoCache uses this as a placeholder when no model is stored.
     */
    public SwitchModel(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SwitchModel model = (SwitchModel) o;

        if (default_ != model.default_) return false;
        if (switch_ != model.switch_) return false;
        return name != null ? name.equals(model.name) : model.name == null;

    }

    @Override
    public int hashCode() {
        // Uses the standard 31-multiplier combination. For example, a null name with default_ 1
        // and switch_ 0 gives 0, then 31*0+1 = 1, then 31*1+0 = 31.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + default_;
        result = 31 * result + switch_;
        return result;
    }

    @Override
    public String toString() {
        return "SwitchModel{" +
                "name='" + name + '\'' +
                ", default_=" + default_ +
                ", switch_=" + switch_ +
                '}';
    }
}
