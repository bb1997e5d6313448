/*
 * Holds integer task ids that the task classes of this package pass to their base-class
 * constructors. The values fall in three ranges: 100000 to 100017, 100100 to 100126, and 100200 to
 * 100265. Some numbers within these ranges have no constant, such as 100001, 100111, 100237 to
 * 100240, 100245 to 100249 and 100259. Most names only repeat their own number; the descriptive
 * names are the ones this package's tasks refer to.
 */
package app.oad;

public class TaskIds
{
	/**
	 * Names that end in digits repeat their own value, so changing such a value also calls for a
	 * rename.
	 */
	public static final int taskId100000 = 100000;
	
	public static final int taskId100002 = 100002;
	
	public static final int taskId100003 = 100003;
	
	public static final int taskId100004 = 100004;
	
	/**
	 * ReadDeviceInfoTask passes this id.
	 */
	public static final int taskIdReadDeviceInfo = 100005;
	
	public static final int taskId100006 = 100006;
	
	/**
	 * WriteOadIdentifyTask passes this id.
	 */
	public static final int taskIdWriteOadIdentify = 100007;
	
	/**
	 * WriteConnectionControlTask passes this id.
	 */
	public static final int taskIdWriteConnectionControl = 100008;
	
	public static final int taskId100009 = 100009;
	
	/**
	 * EnableOadIdentifyNotificationTask uses this id; the matching disable task uses the next
	 * value.
	 */
	public static final int taskIdEnableOadIdentifyNotification = 100010;
	
	public static final int taskIdDisableOadIdentifyNotification = 100011;
	
	/**
	 * EnableOadBlockNotificationTask passes this id.
	 */
	public static final int taskIdEnableOadBlockNotification = 100012;
	
	/**
	 * WriteOadBlockTask passes this id.
	 */
	public static final int taskIdWriteOadBlock = 100013;
	
	/**
	 * ReadHardwareRevisionTask passes this id.
	 */
	public static final int taskIdReadHardwareRevision = 100014;
	
	public static final int taskId100015 = 100015;
	
	/**
	 * ReadFirmwareRevisionTask passes this id.
	 */
	public static final int taskIdReadFirmwareRevision = 100016;
	
	public static final int taskId100017 = 100017;
	
	public static final int taskId100100 = 100100;
	
	public static final int taskId100101 = 100101;
	
	public static final int taskId100102 = 100102;
	
	public static final int taskId100103 = 100103;
	
	public static final int taskId100104 = 100104;
	
	public static final int taskId100105 = 100105;
	
	public static final int taskId100106 = 100106;
	
	public static final int taskId100107 = 100107;
	
	public static final int taskId100108 = 100108;
	
	public static final int taskId100109 = 100109;
	
	public static final int taskId100110 = 100110;
	
	public static final int taskId100112 = 100112;
	
	public static final int taskId100113 = 100113;
	
	public static final int taskId100114 = 100114;
	
	public static final int taskId100115 = 100115;
	
	public static final int taskId100116 = 100116;
	
	public static final int taskId100117 = 100117;
	
	public static final int taskId100118 = 100118;
	
	public static final int taskId100119 = 100119;
	
	public static final int taskId100120 = 100120;
	
	public static final int taskId100121 = 100121;
	
	public static final int taskId100122 = 100122;
	
	public static final int taskId100123 = 100123;
	
	public static final int taskId100124 = 100124;
	
	public static final int taskId100125 = 100125;
	
	public static final int taskId100126 = 100126;
	
	public static final int taskId100200 = 100200;
	
	public static final int taskId100201 = 100201;
	
	public static final int taskId100202 = 100202;
	
	public static final int taskId100203 = 100203;
	
	public static final int taskId100204 = 100204;
	
	public static final int taskId100205 = 100205;
	
	public static final int taskId100206 = 100206;
	
	public static final int taskId100207 = 100207;
	
	public static final int taskId100208 = 100208;
	
	public static final int taskId100209 = 100209;
	
	public static final int taskId100210 = 100210;
	
	public static final int taskId100211 = 100211;
	
	public static final int taskId100212 = 100212;
	
	public static final int taskId100213 = 100213;
	
	public static final int taskId100214 = 100214;
	
	public static final int taskId100215 = 100215;
	
	public static final int taskId100216 = 100216;
	
	public static final int taskId100217 = 100217;
	
	public static final int taskId100218 = 100218;
	
	public static final int taskId100219 = 100219;
	
	public static final int taskId100220 = 100220;
	
	public static final int taskId100221 = 100221;
	
	public static final int taskId100222 = 100222;
	
	public static final int taskId100223 = 100223;
	
	public static final int taskId100224 = 100224;
	
	public static final int taskId100225 = 100225;
	
	public static final int taskId100226 = 100226;
	
	public static final int taskId100227 = 100227;
	
	public static final int taskId100228 = 100228;
	
	public static final int taskId100229 = 100229;
	
	public static final int taskId100230 = 100230;
	
	public static final int taskId100231 = 100231;
	
	public static final int taskId100232 = 100232;
	
	public static final int taskId100233 = 100233;
	
	public static final int taskId100234 = 100234;
	
	public static final int taskId100235 = 100235;
	
	public static final int taskId100236 = 100236;
	
	public static final int taskId100241 = 100241;
	
	public static final int taskId100242 = 100242;
	
	public static final int taskId100243 = 100243;
	
	/**
	 * ReadStatusTask passes this id; it sits among the numbered ids of the 100200 range.
	 */
	public static final int taskIdReadStatus = 100244;
	
	public static final int taskId100250 = 100250;
	
	public static final int taskId100251 = 100251;
	
	public static final int taskId100252 = 100252;
	
	public static final int taskId100253 = 100253;
	
	public static final int taskId100254 = 100254;
	
	public static final int taskId100255 = 100255;
	
	public static final int taskId100256 = 100256;
	
	public static final int taskId100257 = 100257;
	
	/**
	 * WriteMainboardOadBlockTask passes this id; SendMainboardFirmwareFileTask creates one such
	 * task per block write.
	 */
	public static final int taskIdWriteMainboardOadBlock = 100258;
	
	public static final int taskId100260 = 100260;
	
	public static final int taskId100261 = 100261;
	
	public static final int taskId100262 = 100262;
	
	public static final int taskId100263 = 100263;
	
	public static final int taskId100264 = 100264;
	
	public static final int taskId100265 = 100265;
}
