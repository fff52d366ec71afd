package com.selvarel.datas;

import java.util.Objects;

/**
 * A kind of channels; two kinds are the same when their names are.
 */
public class Kind {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name shown in the list.
     */
    public String getShowName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Kind && Objects.equals(name, ((Kind) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
