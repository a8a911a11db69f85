// Stand-in for SenseTime's STMobile106 (the 106 face landmarks of one detected face).
package com.sensetime.stmobile.model;

public class STMobile106 {
}
