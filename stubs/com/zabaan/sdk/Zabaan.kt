// Stand-in for the host Zabaan SDK's entry class, which its maker does not serve here.
// ZabaanPublisher only looks this class up by name; it is on the test class path alone.
package com.zabaan.sdk

class Zabaan
