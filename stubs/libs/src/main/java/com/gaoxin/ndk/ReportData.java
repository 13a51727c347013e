// Stand-in for the gaoxin ECG SDK's ReportData: the report of a recording; the app reads no field of it.
package com.gaoxin.ndk;

import java.io.Serializable;

public class ReportData implements Serializable {
}
