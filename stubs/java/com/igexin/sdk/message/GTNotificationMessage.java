// Stand-in for the Getui push SDK's GTNotificationMessage (no registry serves the SDK): a
// notification the SDK showed itself. The app reads nothing from it and this stand-in shows none.
package com.igexin.sdk.message;

/**
 * This stub has no fields, unlike the SDK's class, which carries the notification's ids, title and
 * content.
 */
public class GTNotificationMessage {
}
