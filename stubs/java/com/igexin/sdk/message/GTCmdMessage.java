// Stand-in for the Getui push SDK's GTCmdMessage (no registry serves the SDK): the result of a
// command, told apart by its action code.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
