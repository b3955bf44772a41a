// Stand-in for the ShareInstall attribution SDK's wake-up listener (no registry serves the SDK),
// under the obfuscated name its callers use: a(data) gets the wake-up params as JSON, "" for none.
package com.sh.sdk.shareinstall.d;

public interface b {
    void a(String data);
}
