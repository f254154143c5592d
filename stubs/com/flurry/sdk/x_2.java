// Stand-in for the Flurry Analytics SDK internals (com.flurry.sdk, obfuscated names), which analytics.flurry builds on:
// the HTTP request task type of the request queue.
package com.flurry.sdk;

public class x_2 {
}
