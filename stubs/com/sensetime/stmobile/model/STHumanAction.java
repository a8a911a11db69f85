// Stand-in for SenseTime's STHumanAction (a face/hand detection SDK, not served): the detection result
// that the player hands on from stream SEI data, read by Gson.
package com.sensetime.stmobile.model;

public class STHumanAction {
}
