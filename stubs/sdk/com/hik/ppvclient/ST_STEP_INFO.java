// Stand-in for the camera device SDK's P2P client: one step-stream entry (used as a type only).
package com.hik.ppvclient;

public class ST_STEP_INFO {
}
