// Stand-in for the Getui push SDK's Tag (no registry serves the SDK): a tag set on this push client.
package com.igexin.sdk;

import java.io.Serializable;

public class Tag implements Serializable {
    private final String name;

    /**
     * The SDK's Tag is instead made empty and then named through setName.
     */
    public Tag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
