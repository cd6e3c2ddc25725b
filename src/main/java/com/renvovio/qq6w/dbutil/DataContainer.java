/*
 * Holds the fixed four-byte command frames sent to the robot, the one-character string codes for
 * its reported states, and three static helpers that turn a received frame into field values. The
 * helpers work as a chain: bytesToHexString renders a frame as two hex characters per byte,
 * convertHexToBinary takes one byte's two characters at a character offset and widens them to
 * eight bits, and getType cuts a bit field out of that eight-bit string as a decimal string
 * comparable with the ROBOT_* codes. The public static fields at the end hold one parsed status
 * for the whole process.
 */
package com.renvovio.qq6w.dbutil;

/**
 *
 * 该类将机器人的返回帧与指令帧常量相关一些操作
 *
 *
 */

public class DataContainer {
	// /指令帧：开
	public static final byte[] ONOFF_STOP = { 0x08, 0x01, 0x00,
			(byte) 0x09 };// 停止
	public static final byte[] ONOFF_START = { 0x08, 0x01, 0x01,
			(byte) 0x08 };// 启动
	public static final byte[] ONOFF_DIRECTTION_FOR = { 0x08, 0x01,
			0x02, (byte) 0x0B };// 前进
	public static final byte[] ONOFF_DIRECTTION_BAC = { 0x08, 0x01,
			0x03, (byte) 0x0A };// 后退
	public static final byte[] ONOFF_DIRECTTION_LEF = { 0x08, 0x01,
			0x04, (byte) 0x0D };// 左转
	public static final byte[] ONOFF_DIRECTTION_RIG = { 0x08, 0x01,
			0x05, (byte) 0x0C };// 右转
	public static final byte[] ONOFF_CANCEL = { 0x08, 0x01, 0x06,
			(byte) 0x0F };// 取消
	// 编辑模式
	public static final byte[] MODE_STANDBY = { 0x08, 0x07, 0x00,
			(byte) 0x0F };// 待机模式
	public static final byte[] MODE_FIXEDSCREW = { 0x08, 0x07, 0x01,
			(byte) 0x0E };// 定点螺旋
	public static final byte[] MODE_AUTOCLEANLING = { 0x08, 0x07, 0x02,
			(byte) 0x0D };// 自动清扫
	public static final byte[] MODE_BOWCLEAN = { 0x08, 0x07, 0x03,
			(byte) 0x0C };// 弓字型清扫模式
	public static final byte[] MODE_POLYGOY = { 0x08, 0x07, 0x04, // 多边形清扫模式
			(byte) 0x0B };
	public static final byte[] MODE_BORDERCLEANL = { 0x08, 0x07, 0x05, // 沿边清扫模式
			0x0A };
	public static final byte[] MODE_CHARGEBACK = { 0x08, 0x07, 0x06,// 返回充电
			(byte) 0x09 };
	// 语音开关
	public static final byte[] ONOFFVU_ON = { 0x08, 0x0F, 0x01, 0x06 };// 语音开
	public static final byte[] ONOFFVU_OFF = { 0x08, 0x0F, 0x00, 0x07 };// 语音关
	public static final String ROBOT_VU_ON = "1";
	public static final String ROBOT_VU_OFF = "0";
	// 静音开关
	public static final byte[] POWERMODE_MUTE = { 0x08, 0x12, 0x00,
			(byte) 0x1A };// 静音模式
	public static final byte[] POWERMODE_STAND = { 0x08, 0x12, 0x01,
			(byte) 0x1B };// 普通模式
	public static final String ROBOT_POWERMODE_MUTE = "1";
	public static final String ROBOT_POWERMODE_STAND = "0";
	// 联网指令
	public static final byte[] NETWORKING_SUCCESS = { 0x08, (byte) 0xAA,
			0x4F, (byte) 0xED };// 联网成功
	public static final byte[] NETWORKING_ERROR = { 0x08, (byte) 0xAA,
			0x4E, 0x00 };// 联网错误
	public static final byte[] ROBOT_NETWORKING_REQUEST = { 0x08,
			(byte) 0xAA, (byte) 0xAA, (byte) 0x08 };// 联网查询
	// 取消联网指令
	public static final byte[] CANCELLATION_SUCCESS = { 0x08, (byte) 0xCC,
			0x4F, 0x00 };// 取消联网成功
	public static final byte[] CANCELLATION_ERROR = { 0x08, (byte) 0xCC,
			0x4E, 0x00 };// 取消联网错误
	public static final byte[] ROBOT_CANCELLATION_REQUEST = { 0x08,
			(byte) 0xCC, (byte) 0xCC, (byte) 0x08 };// 取消联网查询
	// 测试指令
	public static final byte[] TEST_SUCCESS = { 0x08, (byte) 0xBB, 0x4F,
			0x00 };// 测试成功
	public static final byte[] TEST_ERROR = { 0x08, (byte) 0xBB, 0x4E,
			0x00 };// 测试失败
	public static final byte[] ROBOT_TEST_REQUEST = { 0x08, (byte) 0xBB,
			(byte) 0xBB, (byte) 0x08 };// 测试查询
	// 清扫面积
	public static final byte[] CLEANINGAREA_120 = { 0x08, 0x19, 0x00, 0x11 };// 120m*m
	public static final byte[] CLEANINGAREA_80 = { 0x08, 0x19, 0x01, 0x10 };// 80m*m
	public static final byte[] CLEANINGAREA_30 = { 0x08, 0x19, 0x02, 0x13 };// 30m*m
	// 碰撞开关
	public static final byte[] NOCOLLISION = { 0x08, 0x23, 0x00, 0x2B };// 非碰撞
	public static final byte[] COLLISION = { 0x08, 0x23, 0x01, 0x2A };// 碰撞


	/**
	 * 该方法将byte类型数组转换成String
	 *
	 * @param src
	 *            二进制数据
	 * @return String 16进制字符串
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Null or empty input returns null, not an empty string, so callers must null-check the
		// result before using it.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF stops sign extension: (byte) 0xAA is -86, and without the mask
			// toHexString would give "ffffffaa" instead of "aa"; digits come out lowercase.
			String hv = Integer.toHexString(src[i] & 0x00FF);
			// Bytes below 0x10 give one digit, so a leading 0 keeps every byte at exactly two
			// characters; {0x08, 0x01, 0x00, 0x09} becomes "08010009", which the two-character
			// offsets in convertHexToBinary depend on.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * 从size位置取两个16进制字符转换成2进制,且每一个16字符占用4长度二进制
	 *
	 * @param str
	 * @return
	 */
	public static String convertHexToBinary(String str, int size) {
		// size is a character offset into the hex string, so byte k starts at 2k; with "08050009"
		// and size 2 this reads "05", parses to 5 and yields "101". An offset past the end throws
		// StringIndexOutOfBoundsException and non-hex characters throw NumberFormatException.
		String binaryStr = str.substring(size, size + 2);
		String binary = Long.toBinaryString(Long.parseLong(binaryStr, 16));
		// Pads to 8 bits, since toBinaryString drops leading zeros: "101" gets 5 zeros to become
		// "00000101", and "00" becomes "00000000".
		int deff = binaryStr.length() * 4 - binary.length();
		StringBuffer buffer = new StringBuffer();
		for (int i = 1; i <= deff; i++) {
			buffer.append("0");
		}
		binary = buffer.toString() + binary;
		return binary;
	}

	/**
	 * 取其功能字段 pos 从右向左字段位置 len 字段长度(bit)
	 *
	 * @param data
	 * @return
	 */
	public static String getType(String data, int pos, int len) {
		String stateStr = "";
		// pos counts bits from the right of an eight-character string, so 7 - pos is the index
		// from the left; for a multi-bit field pos names its highest bit and the field runs
		// rightward from there.
		int size = 7 - pos;
		// A single bit is returned as its raw "0" or "1"; wider fields are read as base 2, so
		// "00000101" with pos 2 and len 3 takes "101" and returns "5". If pos is less than len - 1
		// the substring runs past the end and throws.
		if (len == 1) {
			stateStr = data.substring(size, size + len);
		} else {
			stateStr = Integer.valueOf(data.substring(size, size + len), 2)
					.toString();
		}
		return stateStr;
	}
	// 工作状态
	public static final String ROBOT_STATUS_STANDBY = "0";
	public static final String ROBOT_STATUS_WORKING = "1";
	public static final String ROBOT_STATUS_STOP = "2";
	public static final String ROBOT_STATUS_CHARGEBACK = "3";
	public static final String ROBOT_STATUS_CHARGEBACKING = "4";
	public static final String ROBOT_STATUS_CHARGEBACKED = "5";
	// 充电电池：0放电，1充电
	public static final String ROBOT_ON_POWER_STAND = "1";
	public static final String ROBOT_OFF_POWER_STAND = "0";
	// 循环/清扫面积 0 为 120m*m; 1为 80m*m ;2为30m*m
	public static final String ROBOT_CLEANAREA120 = "0";
	public static final String ROBOT_CLEANAREA80 = "1";
	public static final String ROBOT_CLEANAREA30 = "2";
	// 碰撞 0没有 1有
	public static final String ROBOT_NOCOLLISION = "0";// 没有
	public static final String ROBOT_COLLISION = "1";// 有
	// 机器编辑模式模式：0为待机模式；1为定点螺旋清扫模式；2为自动清扫模式；3为弓字型清扫模式
	// 4：多边形清扫模式，5：沿边清扫模式，6：返回充电
	public static final String ROBOT_MODE_STANDBY = "0";// 待机模式
	public static final String ROBOT_MODE_FIXEDSCREW = "1";// 定点螺旋模式
	public static final String ROBOT_MODE_AUTOCLEANLING = "2";// 自动清扫模式
	public static final String ROBOT_MODE_BOWCLEAN = "3";// 弓形模式
	public static final String ROBOT_MODE_POLYGOY = "4";// 多边清扫模式
	public static final String ROBOT_MODE_BORDERCLEANL = "5";// 沿边清扫模式
	public static final String ROBOT_MODE_CHARGEBACK = "6";// 返回充电
	// 错误类型：00: 没有错误；01: 机身卡住；02: 无法找到充电座；03: 碰撞次数；
	// 04: 陀螺温度过高（重新开关机可恢复正常）；05: 左轮掉下；06: 右轮掉下；07: 边刷错误；08: 主刷错误；09: 风机堵塞
	public static final String ROBOT_ERROR_NOERROR = "0";
	public static final String ROBOT_ERROR_EMTRY = "1";
	public static final String ROBOT_ERROR_CHARGEBACK = "2";
	public static final String ROBOT_ERROR_COLLISION_OUTTIME = "3";
	public static final String ROBOT_ERROR_TEMPERATURE_HIGHT = "4";
	public static final String ROBOT_ERROR_LEFT = "5";
	public static final String ROBOT_ERROR_RIGHT = "6";
	public static final String ROBOT_ERROR_SIDE = "7";
	public static final String ROBOT_ERROR_MAIN_SIDE = "8";
	public static final String ROBOT_ERROR_FAN = "9";
	// 方向建指令
	public static final String ROBOT_DIRECTION_NO = "0";
	public static final String ROBOT_DIRECTION_GO = "1";
	public static final String ROBOT_DIRECTION_BACK = "2";
	public static final String ROBOT_DIRECTION_LEFT = "3";
	public static final String ROBOT_DIRECTION_RIGHT = "4";
	// Fields of the last status frame, as MainActivity parses them.
	public static String workStatus;
	public static String runState;
	public static String suctionState;
	public static String voiceState;
	public static String modeOrError;
	public static String collisionState;
	public static String areaState;
	public static String directionState;
}
