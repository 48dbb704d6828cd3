/*
 * Names four data loading modes, each carrying an integer code from two to five.
 */
package cn.weldanor.xuehuiyi.service;

public enum DataLaunchMode {
	LAUNCH_DATA_IN_ONLY_CACHE (2),
	LAUNCH_DATA_IN_LAST_CACHE (3),
	LAUNCH_NEW_DATA (4),
	LAUNCH_DATA_WITH_LAST_MODIFIED (5),
	;
	
	public int value;
	DataLaunchMode (int value) {
		this.value = value;
	}
}
