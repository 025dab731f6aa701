// Stand-in for the camera device SDK's signalling client (CAS): description of the stream to pull (used as a type only).
package com.hik.CASClient;

public class ST_STREAM_INFO {
}
