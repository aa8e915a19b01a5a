/*
 * Keeps the app-wide telemetry state for a drone link and decodes incoming bytes into it with
 * MavLinkParser. Bytes reach the parser in two ways. The base class calls onReceiveData, and
 * OtherWifiThread opens a TCP socket to ip_input on port 333 and reads one byte per scheduled run.
 * Both paths feed the same parser and the same mavLinkPacket field, then run the same switch on
 * msgId. Each decoded message overwrites public fields and sets a matching get_* flag to true.
 * Other code reads the fields and calls the matching reset_* method to clear the flag before it
 * waits for the next reply. onCreate does one-time setup of pixel sizes, the map SDK and the video
 * decode choice, and closeTcpConnect stops the TCP reader and closes its socket.
 */
package com.alsarex.main;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.baidu.mapapi.model.LatLng;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import drone.mavlink.MavLinkParser;
import drone.mavlink.MavLinkPacket;
import drone.mavlink.msg.Attitude;
import drone.mavlink.msg.AttitudePosition;
import drone.mavlink.msg.AttitudeQuaternion;
import drone.mavlink.msg.BatteryStatus;
import drone.mavlink.msg.CommandAck;
import drone.mavlink.msg.CommandLong;
import drone.mavlink.msg.GpiInfo;
import drone.mavlink.msg.Heartbeat;
import drone.mavlink.msg.MconSerial;
import drone.mavlink.msg.MconVersion;
import drone.mavlink.msg.MissionAck;
import drone.mavlink.msg.MissionCount;
import drone.mavlink.msg.MissionItem;
import drone.mavlink.msg.MissionItemReached;
import drone.mavlink.msg.RcChannels;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as a process-wide object: onCreate stores it in the static instance field, so other code
 * can reach these fields without a Context. Almost all state is public and is overwritten in
 * place, so a reader always sees whatever the latest decoded message of each kind left behind.
 * Nothing here keeps history.
 */
public class MainApplication extends BaseApplication {

    /**
     * Pixel sizes worked out once in onCreate from fixed dp values. skyground_px and skyground_px2
     * are the pixel lengths of 218 dp and 80 dp divided by 90 with integer division.
     */
    public int skyground_px ;
    public int divider_chan_width ;
    public int divider_chan_height ;
    public int chan_dp2pix ;
    public int skyground_px2 ;

    /**
     * More pixel sizes from onCreate: 140, 80, 10, 15 and 50 dp, in declaration order.
     */
    public int heightPx;
    public int heightPy;
    public int maiginL;
    public int maiginB;
    public int marginBC;

    /**
     * Degrees from message 101, converted from radians. yaw is the checked copy of yawCal and is
     * forced to 0 when yawCal falls outside -360..360. altitude is gvpe.altitude rounded to an
     * int.
     */
    public float roll;
    public float pitch;
    public float yaw;
    public float yawCal;
    public int altitude;

    /**
     * Degrees from message 31, derived from the quaternion. They are kept apart from roll, pitch
     * and yaw, which come only from message 101, so the two sets can disagree.
     */
    public float roll_current;
    public float pitch_current;
    public float yaw_current;

    /**
     * Anchor coordinates from parameter replies 39 to 42. Each reply fills the x, y and z of one
     * anchor from param2, param3 and param4, rounded to four decimals.
     */
    public float uwb_anchor01_x;
    public float uwb_anchor01_y;
    public float uwb_anchor01_z;
    public float uwb_anchor02_x;
    public float uwb_anchor02_y;
    public float uwb_anchor02_z;
    public float uwb_anchor03_x;
    public float uwb_anchor03_y;
    public float uwb_anchor03_z;
    public float uwb_anchor04_x;
    public float uwb_anchor04_y;
    public float uwb_anchor04_z;
    /**
     * Filled from battery message 147. The dis values are voltages[2] to voltages[5] taken
     * unscaled, and the vol values are voltages[6] to voltages[9] divided by 1000.
     */
    public float uwb_anchor_dis1;
    public float uwb_anchor_dis2;
    public float uwb_anchor_dis3;
    public float uwb_anchor_dis4;
    public float uwb_anchor_vol1;
    public float uwb_anchor_vol2;
    public float uwb_anchor_vol3;
    public float uwb_anchor_vol4;

    /**
     * Values from message 33. gpi_satellite is the low byte of status, and gpi_hv is the truncated
     * integer length of (vx, vy). gpi_relative_alt is relativeAlt divided by 10 with integer
     * division, and gpi_time is time cast to int.
     */
    public int gpi_satellite;
    public int gpi_hv;
    public int gpi_vz;
    public int gpi_time;
    public int gpi_vx;
    public int gpi_vy;
    public int gpi_relative_alt;

    /**
     * x and y from message 101, rounded to int. coor_x_f and coor_y_f hold the same values divided
     * by 100 with two decimals.
     */
    public int coor_x;
    public int coor_y;

    /**
     * Battery figures from message 147. mcontroVoltage is voltages[0]/1000, batteryVoltage is
     * voltages[1]/1000 rounded to two decimals, and batteryVoltageMV is voltages[1] unscaled.
     * batteryCurrent is current/100 and batteryTemper is temperature/100.
     */
    public float batteryVoltage;
    public float batteryVoltageWhole;
    public float mcontroVoltage;
    public float batteryCurrent;
    public float batteryVoltageMV;
    public float batteryTemper;
    public int battery_num;
    /**
     * Latest raw channel values from message 65, copied one for one from RcChannels on every
     * arrival.
     */
    public int chan1;
    public int chan2;
    public int chan3;
    public int chan4;
    public int chan5;
    public int chan6;
    public int chan7;
    public int chan8;

    /**
     * Channels 9 to 14 are copied with the first eight but take no part in the min/max tracking.
     */
    public int chan9;
    public int chan10;
    public int chan11;
    public int chan12;
    public int chan13;
    public int chan14;

    /**
     * Target of the TCP link. Each OtherWifiThread.run call copies ip_input into ip and sets port
     * to 333, so values written here beforehand are replaced.
     */
    public String ip;
    public int port;

    /**
     * Address read once per OtherWifiThread.run call. A null value makes InetSocketAddress throw
     * IllegalArgumentException, and a name that cannot be resolved makes connect throw; run
     * catches and prints both.
     */
    public String ip_input;
    /**
     * Set in onCreate, and only in the process whose name matches the package. In any other
     * process onCreate returns early and this stays null.
     */
    public static MainApplication instance;
    /**
     * Either 0 or 32: the masked 0x20 bit of the heartbeat statusFlags, kept at its own weight
     * rather than turned into 0 or 1.
     */
    public int sdFlag;

    /**
     * Serial number from message 2, and the two version parts from message 111. get_sn and
     * get_version report their arrival.
     */
    public long mconSn_num;
    public int mconVer1;
    public int mconVer2;

    /**
     * Two-decimal copies of the integer fields divided by 100. For example, altitude 1235 gives
     * altitude_f 12.35, and gpi_hv 500 gives gpi_hv_f 5.0.
     */
    public float altitude_f;
    public float gpi_relative_alt_f;
    public float coor_x_f;
    public float coor_y_f;
    public float gpi_hv_f;
    public float gpi_vz_f;

    public int flag=0;
    /**
     * Holds statusFlags & 0x80, so it is either 0 or 128; a test against 1 never matches.
     */
    public int armed;

    public float throttle_ratio;
    public float yaw_ratio;
    public Vibrator vibrator;

    /*TCP通信相关的变量*/
    //创建 TCP 连接的 Socket 变量
    public Socket s;
    //连接的标志位
    public boolean linkBool = false;
    /**
     * Built from ip and port in run and replaced on every connect attempt.
     */
    public SocketAddress socketAddress;
    //向服务器输出的流
    public OutputStream os = null;
    //从服务器传来的输入流
    public InputStream is = null;

    /**
     * Created in onCreate but not started there. Its run method blocks in connect for up to 1000
     * ms, so the caller decides which thread runs it.
     */
    public OtherWifiThread otherWifiThread;
    //最近读取的一个字节
    public int c;

    /**
     * Degrees from message 33. lat and lon arrive as integers scaled by 10^7, so 225431234 becomes
     * 22.5431234; both stay 0 until the first message 33.
     */
    public double gpi_lati = 0;
    public double gpi_lon = 0;

    /**
     * Last decoded message objects of each kind, replaced on every arrival of that kind.
     */
    public MissionCount missionCount;
    public MissionItem missionItem;
    public CommandLong command_long;
    /**
     * Arrival flags. A receive path sets one to true when its message or reply is decoded, and
     * only the matching reset_* method sets it back to false. A flag that is already true stays
     * true, so a second reply that arrives before the reset is not counted separately.
     */
    public boolean get_item, get_mcount, get_receive_item;
    /**
     * The flags for command acknowledgements depend on the result: get_ack, get_arm, get_disarm,
     * get_take_off, get_land, get_return_to_launch, get_restart_fly and get_targetcom1 to 3 rise
     * only when message 77 carries the expected result. The other flags rise on any decoded
     * message of their kind or on a parameter reply with their id.
     */
    public boolean get_heartbeat,get_attitude, get_channel, get_mission_ack, get_zwRoll, get_zwPitch, get_zwYaw, get_xtPid, get_verSpeed, get_gpi, get_rollSpeed, get_pitchSpeed, get_yawSpeed, get_xtSpeed, get_horiPosi, get_horiSpeed, get_mag, get_ack, get_accel, get_batteryStatus, get_sn, get_version, get_yaw_expo;
    public boolean get_yaw_rate_expo, get_thr_mid_zone, get_tar_v_down_max, get_tar_v_up_max, get_rangefinder_gain, get_lean_angle_max, get_accelz_max, get_takeoff_alt, get_spool_up_time, get_manual_thr_filt, get_hover_update_min, get_hover_update_max, get_vib_land, get_auto_land, get_lowbat_return, get_lowbat_land, get_poshold_velmax, get_poshold_accelmax, get_mission_velmax, get_mission_accelmax, get_alt_return, get_take_off, get_return_to_launch, get_land;
    public boolean get_vol_ratio, get_current_ratio, get_uwb_yaw, get_uwb_tagid, get_uwb_tag_total, get_uwb_anchor01, get_uwb_anchor02, get_uwb_anchor03, get_uwb_anchor04, get_auto_takeoff, get_landlock_alt, get_flowgain, get_gnssoffset, get_bandrate1, get_bandrate2, get_bandrate3, get_bandrate4, get_restart_fly;
    public boolean get_currentpos, get_currentneg, get_rpm, get_vel, get_yawrate, get_arm, get_disarm, get_yawratemax, get_radius, get_breadth, get_rightrev, get_leftrev;
    public boolean get_velmax, get_targetcom1,get_targetcom2, get_targetcom3, get_rpmmax;
    public boolean get_vel_pos_p, get_yaw_gain_p, get_veh_steering;
    /**
     * ackMission is replaced on every message 47, even when result is nonzero. Only result 0 sets
     * get_mission_ack.
     */
    public MissionAck ackMission;
    public MissionItemReached ackMissionReached;
    public RcChannels channels;
    public Heartbeat heartbeat;
    public GpiInfo gpi;

    /**
     * seq from the last message 46. It stays -1 until the first one arrives, which tells readers
     * that no item has been reached yet.
     */
    public int itemReach = -1;

    /**
     * mCout is the item count from message 44 and bounds which mission item seq values are added
     * to the route. item_num_receive counts every message 39, whether or not its seq was in range.
     * Neither field is reset in this class.
     */
    public int mCout = 0;
    public int item_num_receive = 0;
    public int mNum = 0;

    /**
     * Running extremes of channels 1 to 4, seeded at 1500. Because of the seed, a min never rises
     * above 1500 and a max never drops below it, even for a channel that never crosses 1500.
     * Nothing in this class resets them.
     */
    public  int ch1_min=1500;
    public  int ch2_min=1500;
    public  int ch3_min=1500;
    public  int ch4_min=1500;
    public  int ch1_max=1500;
    public  int ch2_max=1500;
    public  int ch3_max=1500;
    public  int ch4_max=1500;

    /**
     * Last decoded attitude-position, quaternion and battery messages. The derived fields above
     * are written from them at the same time.
     */
    public Attitude attitude;
    public AttitudePosition gvpe;
    public AttitudeQuaternion attitude_quaternion;
    public BatteryStatus batterySta;

    public MconSerial mconSn;
    public MconVersion mconVer;

    /**
     * Mode numbers copied from each heartbeat. Both stay 0 until the first heartbeat arrives.
     */
    public int main_mode =0;
    public int sub_mode =0;

    /**
     * Last acknowledgement from message 77, kept whatever its command or result.
     */
    public CommandAck ack;

    /**
     * Values from parameter replies 1001 to 1007, rounded to four decimals: left_rev 1001,
     * right_rev 1002, breadth 1003, radius 1004, vel_max 1005, yawrate_max 1006 and rpm_max 1007.
     */
    public float left_rev_value;
    public float right_rev_value;
    public float breadth_value;
    public float radius_value;
    public float vel_max_value;
    public float yawrate_max_value;
    public float rpm_max_value;

    /**
     * Three-axis values from replies 45 (flowgain) and 46 (gnssoffset), taken from param2 to
     * param4. The bandrate values come from replies 47 to 50 and keep one decimal rather than
     * four.
     */
    public float flowgain_x;
    public float flowgain_y;
    public float flowgain_z;
    public float gnssoffset_x;
    public float gnssoffset_y;
    public float gnssoffset_z;
    public float bandrate1_value;
    public float bandrate2_value;
    public float bandrate3_value;
    public float bandrate4_value;

    /**
     * Sets from replies 1010 (rpm), 1011 (vel) and 1012 (yawrate). Each fills p, i, d, imax and
     * filt from param2 to param6, in that order. vel_pos_p_value comes alone from reply 1013.
     */
    public float rpm_d_value;
    public float rpm_p_value;
    public float rpm_i_value;
    public float rpm_filt_value;
    public float rpm_imax_value;
    public float vel_d_value;
    public float vel_p_value;
    public float vel_i_value;
    public float vel_filt_value;
    public float vel_imax_value;
    public float yawrate_d_value;
    public float yawrate_p_value;
    public float yawrate_i_value;
    public float yawrate_filt_value;
    public float yawrate_imax_value;
    public float vel_pos_p_value;

    /**
     * From replies 1014 and 1015 respectively.
     */
    public float yaw_gain_p_value;
    public float veh_steering_value;

    /**
     * Single values from parameter replies. current_pos and current_neg come from 1008 and 1009,
     * and the remaining fields come from 12 to 19 in declaration order.
     */
    public float current_pos_value;
    public float current_neg_value;
    public float yaw_expo_value;
    public float yaw_rate_expo_value;
    public float thr_mid_zone_value;
    public float tar_v_down_max_value;
    public float tar_v_up_max_value;
    public float rangefinder_gain_value;
    public float lean_angle_max_value;
    public float accelz_max_value;

    /**
     * From parameter replies 20 to 30, in declaration order.
     */
    public float takeoff_alt_value;
    public float spool_up_time_value;
    public float manual_thr_filt_value;
    public float hover_update_min_value;
    public float hover_update_max_value;
    public float vib_land_value;
    public float auto_land_value;
    public float lowbat_return_value;
    public float lowbat_land_value;
    public float poshold_velmax_value;
    public float poshold_accelmax_value;

    /**
     * From replies 31 to 38 in declaration order, then auto_takeoff from 43 and landlock_alt from
     * 44; ids 39 to 42 go to the anchor fields instead.
     */
    public float mission_velmax_value;
    public float mission_accelmax_value;
    public float alt_return_value;
    public float vol_ratio_value;
    public float current_ratio_value;
    public float uwb_yaw_value;
    public float uwb_tagid_value;
    public float uwb_tag_total_value;
    public float auto_takeoff_value;
    public float landlock_alt_value;


    /**
     * Filled by reply 4. param2 to param6 map to p, i, d, imax and filt, so imax comes before filt
     * in the packet even though filt is declared first here.
     */
    public float roll_speed_p_value; //滚转PID
    public float roll_speed_i_value;
    public float roll_speed_d_value;
    public float roll_speed_filt_value;
    public float roll_speed_imax_value;

    /**
     * Filled by reply 5, with the same param2..param6 order as the roll set: p, i, d, imax, filt.
     */
    public float pitch_speed_p_value; //俯仰PID
    public float pitch_speed_i_value;
    public float pitch_speed_d_value;
    public float pitch_speed_filt_value;
    public float pitch_speed_imax_value;

    /**
     * Filled by reply 6, with the same parameter order.
     */
    public float yaw_speed_p_value;//偏航PID
    public float yaw_speed_i_value;
    public float yaw_speed_d_value;
    public float yaw_speed_filt_value;
    public float yaw_speed_imax_value;

    /**
     * Filled by reply 9, with the same parameter order.
     */
    public float xt_speed_p_value;
    public float xt_speed_i_value;
    public float xt_speed_d_value;
    public float xt_speed_filt_value;
    public float xt_speed_imax_value;

    /**
     * Filled by reply 11, the only reply that also reads param7, which goes into
     * hori_speed_filtd_value.
     */
    public float hori_speed_p_value;  //水平速度环PID
    public float hori_speed_i_value;
    public float hori_speed_d_value;
    public float hori_speed_filt_value;
    public float hori_speed_imax_value;
    public float hori_speed_filtd_value;

    /**
     * Single gains from replies 1, 2, 3, 8, 7 and 10, in declaration order.
     */
    public float edit_zw_roll_value;   //滚转姿态PID
    public float edit_zw_pitch_value;   //俯仰姿态PID
    public float edit_zw_yaw_value;
    public float edit_ver_speed_value;
    public float edit_xt_pid_value;
    public float edit_hori_posi_value;


    /**
     * Calibration progress from command 241. param1 2 writes mag_calibration_progress and param1 1
     * writes accel_value; both keep param2 as received, without rounding.
     */
    public float mag_calibration_progress;
    public float accel_value;
    /**
     * mcon_point is the last point appended to the route by a mission item message.
     */
    public LatLng mcon_point;
    public LatLng re_wgs_points;
    //路线点坐标
    public ArrayList<LatLng> mcon_route_points = new ArrayList<>();
    /**
     * Two-element result of CoorConver.wgs2BD09. Element 0 becomes the LatLng latitude and element
     * 1 the longitude, and the array is replaced by the returned one on each in-range mission
     * item. The route list above grows by one point per in-range item and is not cleared in this
     * class, so a second download appends after the first.
     */
    public double[] re_wgs_item = new double[2];
    /**
     * Holds the packet the parser has just completed, or null. Both receive paths write it and set
     * it back to null after handling, so a handled packet is not processed a second time.
     */
    private MavLinkPacket mavLinkPacket = null;
    /**
     * One parser instance shared by both receive paths. parseChar takes one byte value from 0 to
     * 255 per call and keeps partial-packet state between calls, so bytes from the two paths must
     * not interleave within a packet.
     */
    public MavLinkParser parser = new MavLinkParser();

    /**
     * uwb_x and uwb_y are the raw lat and lon integers of message 33, not divided by 10^7.
     * uwb_posi_flag is the whole status word, satellite bits included.
     */
    public int uwb_x;  //uwb计算x
    public int uwb_y;   //uwb计算y
    public int uwb_posi_flag;  //uwb定位标志位

    /**
     * Either 0 or 1: bit 0x01 of the heartbeat flags.
     */
    public int chan8Flag = 0; //遥控器发射机开关状态
    /**
     * Either 0 or 8: bit 0x08 of the heartbeat flags.
     */
    public int gps_state;  //gps状态
    public int gnssflag = 0;  //定义gps状态
    /**
     * Bits 12 to 15 of the message 33 status word, so it ranges from 0 to 15.
     */
    public int fixflag = 0;  //定义定位状态

    /**
     * Public flags that this class only clears, through one reset_sendBool method per flag.
     * sendBool44 to sendBool49 are declared before 26 to 43 but are reset in numeric order below.
     */
    public boolean sendBool, sendBool1, sendBool2, sendBool3, sendBool4, sendBool5, sendBool6, sendBool7, sendBool8, sendBool9, sendBool10, sendBool11, sendBool12, sendBool13, sendBool14, sendBool15, sendBool16, sendBool17, sendBool18, sendBool19;
    public boolean sendBool20, sendBool21, sendBool22, sendBool23, sendBool24, sendBool25;
    public boolean sendBool44,sendBool45,sendBool46,sendBool47,sendBool48,sendBool49;
    public boolean sendBool26, sendBool27, sendBool28,sendBool29,sendBool30,sendBool31,sendBool32,sendBool33,sendBool34,sendBool35,sendBool36,sendBool37,sendBool38,sendBool39,sendBool40,sendBool41,sendBool42,sendBool43;
    public boolean sendBool1001, sendBool1002, sendBool1003, sendBool1004, sendBool1005, sendBool1006, sendBool1007, sendBool1008, sendBool1009, sendBool1010, sendBool1011, sendBool1012, sendBool1013, sendBool1014, sendBool1015;

    /**
     * Runs setup only in the process whose name equals the package name. In any other process it
     * returns before super.onCreate, so neither the base class nor instance is set up there. If
     * getProcessName returns null, the check passes and full setup runs, so a failed lookup is
     * treated as the main process.
     */
    @Override
    public void onCreate() {
        String currentProcessName = getProcessName(this);
        if (currentProcessName != null && !currentProcessName.equals(getPackageName())) {
            return;
        }
        // The base class is set up before instance is published, so code that reaches instance
        // finds the base class ready.
        super.onCreate();
        instance = this;
        otherWifiThread = new OtherWifiThread();
        // dip2px results are stored directly in int fields, so each of these sizes is a whole
        // pixel count.
        divider_chan_width = DensityUtil.dip2px(this, 1);
        divider_chan_height = DensityUtil.dip2px(this, 20);
        chan_dp2pix = DensityUtil.dip2px(this, 240);
        // dip2px returns an integral value, so /90 is integer division and Math.round only ever
        // sees a whole number. For example, 654 px / 90 gives 7 and drops the 0.27 remainder.
        skyground_px =Math.round(DensityUtil.dip2px(this, 218)/90);
        skyground_px2 =Math.round(DensityUtil.dip2px(this, 80)/90);
        heightPx = DensityUtil.dip2px(this, 140);
        heightPy = DensityUtil.dip2px(this, 80);
        maiginL = DensityUtil.dip2px(this, 10);
        maiginB = DensityUtil.dip2px(this, 15);
        marginBC = DensityUtil.dip2px(this, 50);

        Log.d("mainapplication_test","mainapplication_test");
        // Privacy consent is given before initialize is called. A BaiduMapSDKException from
        // initialize is caught and dropped, so startup continues with no log of the failure.
        SDKInitializer.setAgreePrivacy(this,true);
        try {
            SDKInitializer.initialize(this);
        } catch (BaiduMapSDKException e) {
        }

        // The map works in BD09LL coordinates. Mission item positions pass through
        // CoorConver.wgs2BD09 before they are stored as LatLng points.
        SDKInitializer.setCoordType(CoordType.BD09LL);

        /**
         * 设置退出提示机制
         */
        ConfigureInfo.AUTO_EXIT = true;
        // 2 * 60 * 1000 = 120000 ms, set together with AUTO_EXIT.
        ConfigureInfo.EXIT_DELAYED = 2 * 60 * 1000; //毫秒，即2分钟
        // 隐藏页面log日志
        LogUtils.setShowLog(false);
        // The decode type is chosen last, after the SDK and log settings are in place.
        initDecodeType();

    }

    /**
     * Chooses the decode type in two steps. First it asks whether any codec name contains "264",
     * then it forces false for the listed devices. Manufacturer and model are lowercased, so the
     * matches ignore case. Because && binds tighter than ||, the model check applies only to the
     * third, exact manufacturer match. The first two manufacturer tests are substring matches, so
     * any manufacturer name containing "one" also turns MediaCodec decoding off.
     */
    private void initDecodeType() {
        setDecodeType(isSupportH264MediaCodec());
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        // 以下机型不使用H264 MediaCodec解码
        if (manufacturer.contains("one") || manufacturer.contains("blackshark")
                || manufacturer.equals("xiaomi") && (model.contains("k30") || model.contains("mi 10"))) {
            setDecodeType(false);
        }
    }

    /**
     * Returns true at the first codec whose name contains "264". It scans every entry that
     * MediaCodecList reports, encoders as well as decoders, so an H.264 encoder alone is enough
     * for true. Returns false when the list is empty or no name matches.
     */
    public boolean isSupportH264MediaCodec() {
        int codeCount = MediaCodecList.getCodecCount();
        for (int i = 0; i < codeCount; ++i) {
            if (MediaCodecList.getCodecInfoAt(i).getName().contains("264")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overrides only to forward to the base class, passing isControlOrCamera and dataBytes through
     * as given.
     */
    @Override
    public void sendData(boolean isControlOrCamera, byte[] dataBytes){
        super.sendData(isControlOrCamera,dataBytes);
    }

    /**
     * Finds this process's name by matching its pid against the running app processes. Returns
     * null when the list is null, when no entry matches, when the matching entry has a null name,
     * or when any exception is thrown; in that last case the stack trace is printed. onCreate
     * treats null like the main process.
     */
    private String getProcessName(Context cxt) {
        try {
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == android.os.Process.myPid()) {
                    if (procInfo.processName != null) {
                        return procInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onReceiveData(byte[] bs) {
        // The base class sees the chunk first, before any field here changes.
        super.onReceiveData(bs);
        // Three debug logs run for every chunk before any parsing, even when no packet completes.
        // new String(bs) decodes with the platform default charset, so binary bytes can print as
        // replacement characters.
        Log.d("20220808086", "receive_test:" + ObjectUtils.bytesToHexString(bs));
        Log.d("2022080809", "receive_test:" + new String(bs));
        Log.d("20220808081", "byte:" + bs.length);
        // A chunk may hold part of a packet, one packet or several, because a packet is handled
        // only at the byte that completes it. Each byte is masked with 0xff so that a negative
        // Java byte becomes its unsigned value: (byte) 0xFE is -2 and becomes 254. An empty array
        // skips the loop and decodes nothing.
        for (int index = 0; index < bs.length; index++) {
            //对新接收的字节进行解析
            mavLinkPacket = parser.parseChar(bs[index] & 0xff);
            Log.d("receive_test", "receive_test:" + mavLinkPacket);
            Log.d("receive_test09", "receive_test:" + (int) bs[index] + ",iii:,iii2:" + index + ",iii3:" + bs.length);
            // Non-null only on the byte that completes a packet. msgId then selects which fields
            // to overwrite; ids with no case fall to default and are dropped.
            if (mavLinkPacket != null) {
                switch (mavLinkPacket.msgId) {

                    case 0:     //接收并解析接收到的心跳消息
                        // Each heartbeat replaces the heartbeat object and all flag fields at
                        // once. The masks keep each bit at its own weight, so statusFlags 0xA9
                        // gives armed 128, chan8Flag 1, sdFlag 32 and gps_state 8.
                        heartbeat = new Heartbeat(mavLinkPacket);
                        get_heartbeat = true;

                        armed = heartbeat.statusFlags & 0x80; //包含解锁标志位
                        chan8Flag = heartbeat.statusFlags & 0x01; //包含发射机开关状态
                        sdFlag = heartbeat.statusFlags & 0x20; //SD卡状态
                        gps_state = heartbeat.statusFlags & 0x08; //GPS状态
                        main_mode = heartbeat.mainMode;  //主模式
                        sub_mode = (int) heartbeat.subMode;   //辅助模式

                        Log.d("custom_mode", "byte:" + heartbeat + "——lock:" + armed);
                        Log.d("armed", "byte:" + armed + "byte:" + (int) heartbeat.statusFlags + "byte:128");
                        Log.d("sdFlag", "byte:" + sdFlag + "byte:" + (int) heartbeat.statusFlags + "byte:32");
                        Log.d("gps_state", "byte:" + gps_state);
                        Log.d("receive_heartbeat", "receive_heartbeat:" + get_heartbeat);
                        Log.d("main_mode", "main_mode:" + main_mode + ",sub_mode:" + sub_mode);
                        Log.d("chan8Flag", "chan8Flag:" + chan8Flag);
                        break;

                    case 2:
                        // The serial number is copied into mconSn_num, and get_sn tells a waiting
                        // reader that it has arrived.
                        mconSn = new MconSerial(mavLinkPacket);
                        get_sn = true;
                        mconSn_num = mconSn.serialNumber;
                        Log.d("20221008", "tc:" + mconSn_num);
                        break;

                    case 31:     //接收并解析接收到的姿态四元数消息
                        // Message 31 sets no get_* flag, so readers of roll_current, pitch_current
                        // and yaw_current cannot tell a fresh value from an old one.
                        attitude_quaternion = new AttitudeQuaternion(mavLinkPacket);

                        float q1 = attitude_quaternion.q1;
                        float q2 = attitude_quaternion.q2;
                        float q3 = attitude_quaternion.q3;
                        float q4 = attitude_quaternion.q4;
                        // The formula treats q1 as the scalar part. Roll and yaw come from
                        // Math.atan2, so they cover -180..180 degrees. The identity quaternion
                        // (1, 0, 0, 0) gives roll, pitch and yaw of 0.
                        roll_current = (float) (Math.atan2(2*(q3*q4 + q1*q2), 1 - 2*(q2*q2 + q3*q3)) / Math.PI * 180);
                        // Math.asin gives -90..90 degrees. If 2*(q1*q3 - q2*q4) leaves -1..1, as a
                        // quaternion that is not unit length can produce, asin returns NaN and
                        // pitch_current becomes NaN.
                        pitch_current = (float) (Math.asin(2*(q1*q3 - q2*q4)) / Math.PI * 180);
                        yaw_current = (float) (Math.atan2(2*(q2*q3 + q1*q4), 1 -2*(q3*q3 + q4*q4)) / Math.PI * 180);
                        break;

                    case 33:    //接收并解析接收到的GPS状态信息
                        // Each message 33 refreshes all position, velocity and status fields
                        // together, and get_gpi marks the arrival.
                        gpi = new GpiInfo(mavLinkPacket);
                        get_gpi = true;
                        gpi_lati = gpi.lat/10000000.0; //gps元数据就是*10^7,double显示一下
                        gpi_lon = gpi.lon/10000000.0;
                        uwb_x = gpi.lat;
                        uwb_y = gpi.lon;
                        // Integer division by 10 truncates toward zero: relativeAlt 12345 gives
                        // 1234, and -19 gives -1.
                        gpi_relative_alt = gpi.relativeAlt/10;//相对起飞点高度
                        uwb_posi_flag = gpi.status;//uwb定位标志

                        // Dividing by 100f and then multiplying by 100 returns the same whole
                        // number, so the result is gpi_relative_alt/100 kept to two decimals: 1234
                        // gives 12.34.
                        gpi_relative_alt_f = Math.round(gpi_relative_alt/100f*100) /100f;

                        // status packs the satellite count in its low 8 bits and the fix type in
                        // bits 12 to 15. For example, status 0x3010 gives 16 satellites and
                        // fixflag 3.
                        gpi_satellite = gpi.status &0x00FF; //载星数量
                        fixflag = (gpi.status >> 12) &0xF; //GPS定位类型
                        gpi_vx = gpi.vx;
                        gpi_vy = gpi.vy;

                        // Horizontal speed is the Euclidean length of vx and vy, computed in int
                        // arithmetic and truncated. vx 300 and vy 400 give 500, then gpi_hv_f 5.0.
                        gpi_hv = (int) Math.sqrt(gpi_vx*gpi_vx+gpi_vy*gpi_vy);
                        gpi_hv_f = Math.round((gpi_hv/100f)*100)/100f;//保留两位小数

                        gpi_vz = gpi.vz;
                        // Vertical speed keeps its sign in the two-decimal copy: -250 gives -2.5.
                        gpi_vz_f = Math.round((gpi_vz/100f)*100)/100f;//保留两位小数
                        gpi_time = (int) gpi.time;

                        Log.d("uwb_anchor2","uwb_x:"+uwb_x+", uwb_y:"+uwb_y+",uwb_posi_flag:"+uwb_posi_flag);
                        break;

                    case 39:
                        // A route point is added only when seq is in 0..mCout-1, so items that
                        // arrive before message 44 has set mCout are counted but not stored. Every
                        // in-range arrival appends, so a repeated seq adds a duplicate point.
                        // Points are kept in arrival order, not sorted by seq.
                        missionItem = new MissionItem(mavLinkPacket);
                        for (int i = 0; i < mCout; i++){
                            if (missionItem.seq == i){
                                re_wgs_item = CoorConver.wgs2BD09(missionItem.x,missionItem.y);
                                mcon_point = new LatLng(re_wgs_item[0],re_wgs_item[1]);
                                mcon_route_points.add(mcon_point);
                            }
                        }
                        // Counted for every item, in range or not. The counter is not reset here,
                        // so a comparison with mCout covers all items received since startup.
                        item_num_receive++;
                        get_receive_item = true;
                        Log.d("receive_test222","item:"+item_num_receive);
                        Log.d("missiontext0627","seq:"+missionItem.seq+",x:"+missionItem.x+",y:"+missionItem.y+",z:"+missionItem.z);
                        break;

                    case 44:
                        // The count becomes the bound for later mission items. It does not clear
                        // mcon_route_points or item_num_receive, so a new mission's points follow
                        // the old ones.
                        missionCount = new MissionCount(mavLinkPacket);
                        get_mcount = true;
                        mCout = missionCount.count;
                        Log.d("5890","item:"+mCout);
                        break;

                    case 46:
                        // itemReach follows the latest seq, even when it goes backwards, and
                        // get_item marks that a new one came in.
                        ackMissionReached = new MissionItemReached(mavLinkPacket);
                        get_item = true;
                        itemReach = ackMissionReached.seq;
                        Log.d("202206143", "item:" + itemReach);
                        break;

                    case 47:
                        // Only result 0 raises get_mission_ack. Any other result is stored in
                        // ackMission and is otherwise ignored, so a waiting reader sees no failure
                        // flag.
                        ackMission = new MissionAck(mavLinkPacket);
                        if (ackMission.result == 0) {
                            get_mission_ack = true;
                            Log.d("676767677676", "0614:06141414141414145");
                        }
                        break;

                    case 65:    //接收并解析接收到的遥控器输入状态信息
                        // All 14 channels are copied every time, and get_channel rises even when
                        // the values are unchanged.
                        channels = new RcChannels(mavLinkPacket);
                        get_channel = true;
                        chan1 = channels.chan1;
                        chan2 = channels.chan2;
                        chan3 = channels.chan3;
                        chan4 = channels.chan4;
                        chan5 = channels.chan5;
                        chan6 = channels.chan6;
                        chan7 = channels.chan7;
                        chan8 = channels.chan8;
                        chan9 = channels.chan9;
                        chan10 = channels.chan10;
                        chan11 = channels.chan11;
                        chan12 = channels.chan12;
                        chan13 = channels.chan13;
                        chan14 = channels.chan14;

                        // The extremes widen but never narrow. Seeing 1100 and then 1900 on
                        // channel 1 leaves ch1_min at 1100 and ch1_max at 1900 from then on.
                        if (chan1 < ch1_min)
                            ch1_min = chan1;
                        if (chan2 < ch2_min)
                            ch2_min = chan2;
                        if (chan3 < ch3_min)
                            ch3_min = chan3;
                        if (chan4 < ch4_min)
                            ch4_min = chan4;

                        if (chan1 > ch1_max)
                            ch1_max = chan1;
                        if (chan2 > ch2_max)
                            ch2_max = chan2;
                        if (chan3 > ch3_max)
                            ch3_max = chan3;
                        if (chan4 > ch4_max)
                            ch4_max = chan4;

                        Log.d("channel2024","channel10:"+chan10+", channel11:"+chan11+", channel12:"+chan12+", channel13:"+chan13+", channel14:"+chan14);
                        Log.d("channel2022","channel1:"+chan1+", channel2:"+chan2+", channel3:"+chan3+", channel4:"+chan4+", channel5:"+chan5+", channel6:"+chan6+", channel7:"+chan7+", channel8:"+chan8);
                        Log.d("channel2023","ch1_min:"+ch1_min+", ch2_min:"+ch2_min+", ch3_min:"+ch3_min+", ch4_min:"+ch4_min+", ch1_max:"+ch1_max+", ch2_max:"+ch2_max+", ch3_max:"+ch3_max+", ch4_max:"+ch4_max);
                        break;

                    case 76:	//接收并解析接收到的机载指令
                        // Command 180 carries a parameter value chosen by param1, and command 241
                        // carries calibration progress. Any other command is decoded and logged
                        // but changes no field.
                        command_long = new CommandLong(mavLinkPacket);
                        Log.d("command_long.command", "command_long.command" + (int) command_long.targetSystem + ",target_com" + (int) command_long.targetComponent);
                        switch (command_long.command) {
                            //参数值返回
                            case 180:
                                Log.d("command_long.param100", "byte:" + command_long.param2);
                                // param1 is a float, so Math.round picks the parameter id: 4.0 and
                                // 3.9 both select 4. Values keep four decimals through
                                // Math.round(x * 10000) / 10000f; for example 0.123456 becomes
                                // 1235, then 0.1235. Math.round on a float returns an int, so
                                // values beyond about ±214748.36 saturate at the int limits before
                                // the division. An id with no case leaves every field unchanged.
                                switch (Math.round(command_long.param1)) {
                                    case 1:
                                        Log.d("print1", "1:" + command_long.param2);
                                        get_zwRoll = true;
                                        edit_zw_roll_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        float roll_value = Math.round(command_long.param2 * 10000) / 10000;
                                        Log.d("测试float2", "1:" + edit_zw_roll_value + "2:" + roll_value);
                                        break;
                                    case 2:
                                        Log.d("print2", "2:" + command_long.param2);
                                        get_zwPitch = true;
                                        edit_zw_pitch_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("edit_zw_pitch_value_test", "round" + command_long.param2 + "roll_speed_p_value" + edit_zw_pitch_value);
                                        break;
                                    case 3:
                                        Log.d("print3", "3:" + command_long.param2);
                                        get_zwYaw = true;
                                        edit_zw_yaw_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        break;
                                    case 4:
                                        Log.d("print4", "4:" + command_long.param2);
                                        get_rollSpeed = true;
                                        // All five roll-rate values come from this one reply, so a
                                        // single reply replaces the whole set.
                                        roll_speed_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("roll_speed_p_value_test", "round" + command_long.param2 + "roll_speed_p_value" + roll_speed_p_value);
                                        roll_speed_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                        roll_speed_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                        roll_speed_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                        roll_speed_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                        break;
                                    case 5:
                                        Log.d("print5", "5:" + command_long.param2);
                                        get_pitchSpeed = true;
                                        pitch_speed_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        pitch_speed_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                        pitch_speed_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                        pitch_speed_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                        pitch_speed_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                        break;
                                    case 6:
                                        Log.d("print6", "6:" + command_long.param2);
                                        get_yawSpeed = true;
                                        yaw_speed_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        yaw_speed_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                        yaw_speed_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                        yaw_speed_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                        yaw_speed_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                        break;
                                    case 7:
                                        Log.d("print7", "7:" + command_long.param2);
                                        get_xtPid = true;
                                        edit_xt_pid_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        break;
                                    case 8:
                                        Log.d("print8", "8:" + command_long.param2);
                                        get_verSpeed = true;
                                        edit_ver_speed_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        break;
                                    case 9:
                                        Log.d("print9", "9:" + command_long.param2);
                                        get_xtSpeed = true;
                                        xt_speed_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        xt_speed_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                        xt_speed_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                        xt_speed_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                        xt_speed_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                        break;
                                    case 10:
                                        get_horiPosi = true;
                                        edit_hori_posi_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        break;
                                    case 11:
                                        get_horiSpeed = true;
                                        hori_speed_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        hori_speed_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                        hori_speed_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                        hori_speed_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                        hori_speed_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                        // Reply 11 is the only one that reads param7.
                                        hori_speed_filtd_value = Math.round(command_long.param7 * 10000) / 10000f;
                                        break;
                                    case 12:
                                        // Ids 12 to 38, 43 and 44 each write one value from
                                        // param2. Ids 39 to 42, 45 and 46 write three values from
                                        // param2 to param4.
                                        get_yaw_expo = true;
                                        yaw_expo_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("yaw_expo_value", "yaw_expo_value:" + yaw_expo_value);
                                        break;
                                    case 13:
                                        get_yaw_rate_expo = true;
                                        yaw_rate_expo_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("yaw_rate_expo_value", "yaw_rate_expo_value:" + yaw_rate_expo_value);
                                        break;
                                    case 14:
                                        get_thr_mid_zone = true;
                                        thr_mid_zone_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("thr_mid_zone_value", "thr_mid_zone_value:" + thr_mid_zone_value);
                                        break;
                                    case 15:
                                        get_tar_v_down_max = true;
                                        tar_v_down_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("tar_v_down_max_value", "tar_v_down_max_value:" + tar_v_down_max_value);
                                        break;
                                    case 16:
                                        get_tar_v_up_max = true;
                                        tar_v_up_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("tar_v_up_max_value", "tar_v_up_max_value:" + tar_v_up_max_value);
                                        break;
                                    case 17:
                                        get_rangefinder_gain = true;
                                        rangefinder_gain_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("rangefinder_gain_value", "rangefinder_gain_value:" + rangefinder_gain_value);
                                        break;
                                    case 18:
                                        get_lean_angle_max = true;
                                        lean_angle_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("lean_angle_max_value", "lean_angle_max_value:" + lean_angle_max_value);
                                        break;
                                    case 19:
                                        get_accelz_max = true;
                                        accelz_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("accelz_max_value", "accelz_max_value:" + accelz_max_value);
                                        break;
                                    case 20:
                                        get_takeoff_alt = true;
                                        takeoff_alt_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("takeoff_alt_value", "takeoff_alt_value:" + takeoff_alt_value);
                                        break;
                                    case 21:
                                        get_spool_up_time = true;
                                        spool_up_time_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("spool_up_time_value", "spool_up_time_value:" + spool_up_time_value);
                                        break;
                                    case 22:
                                        get_manual_thr_filt = true;
                                        manual_thr_filt_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("manual_thr_filt_value", "manual_thr_filt_value:" + manual_thr_filt_value);
                                        break;
                                    case 23:
                                        get_hover_update_min = true;
                                        hover_update_min_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("hover_update_min_value", "hover_update_min_value:" + hover_update_min_value);
                                        break;
                                    case 24:
                                        get_hover_update_max = true;
                                        hover_update_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("hover_update_max_value", "hover_update_max_value:" + hover_update_max_value);
                                        break;
                                    case 25:
                                        get_vib_land = true;
                                        vib_land_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("vib_land_value", "vib_land_value:" + vib_land_value);
                                        break;
                                    case 26:
                                        get_auto_land = true;
                                        auto_land_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("auto_land_value", "auto_land_value:" + auto_land_value);
                                        break;
                                    case 27:
                                        get_lowbat_return = true;
                                        lowbat_return_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("lowbat_return_value", "lowbat_return_value:" + auto_land_value);
                                        break;
                                    case 28:
                                        get_lowbat_land = true;
                                        lowbat_land_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("lowbat_land_value", "lowbat_land_value:" + lowbat_land_value);
                                        break;
                                    case 29:
                                        get_poshold_velmax = true;
                                        poshold_velmax_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("poshold_velmax_value", "poshold_velmax_value:" + poshold_velmax_value);
                                        break;
                                    case 30:
                                        get_poshold_accelmax = true;
                                        poshold_accelmax_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("poshold_accelmax_value", "poshold_accelmax_value:" + poshold_accelmax_value);
                                        break;
                                    case 31:
                                        get_mission_velmax = true;
                                        mission_velmax_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("mission_velmax_value", "mission_velmax_value:" + mission_velmax_value);
                                        break;
                                    case 32:
                                        get_mission_accelmax = true;
                                        mission_accelmax_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("mission_accelmax_value", "mission_accelmax_value:" + mission_accelmax_value);
                                        break;
                                    case 33:
                                        get_alt_return = true;
                                        alt_return_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("alt_return_value", "alt_return_value:" + alt_return_value);
                                        break;
                                    case 34:
                                        get_vol_ratio = true;
                                        vol_ratio_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("vol_ratio_value", "vol_ratio_value:" + vol_ratio_value);
                                        break;
                                    case 35:
                                        get_current_ratio = true;
                                        current_ratio_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("current_ratio_value", "current_ratio_value:" + current_ratio_value);
                                        break;
                                    case 36:
                                        get_uwb_yaw = true;
                                        uwb_yaw_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("uwb_yaw_value", "uwb_yaw_value:" + uwb_yaw_value);
                                        break;
                                    case 37:
                                        get_uwb_tagid = true;
                                        uwb_tagid_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("uwb_tagid_value", "uwb_tagid_value:" + uwb_tagid_value);
                                        break;
                                    case 38:
                                        get_uwb_tag_total = true;
                                        uwb_tag_total_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("uwb_tag_total_value", "uwb_tag_total_value:" + uwb_tag_total_value);
                                        break;
                                    case 39:
                                        get_uwb_anchor01 = true;
                                        // Anchor ids 39 to 42 map to anchors 01 to 04, and each of
                                        // the three coordinates is rounded on its own.
                                        uwb_anchor01_x = Math.round(command_long.param2 * 10000) / 10000f;
                                        uwb_anchor01_y = Math.round(command_long.param3 * 10000) / 10000f;
                                        uwb_anchor01_z = Math.round(command_long.param4 * 10000) / 10000f;
                                        Log.d("uwb_anchor01_x", "uwb_anchor01_x:" + uwb_anchor01_x);
                                        break;
                                    case 40:
                                        get_uwb_anchor02 = true;
                                        uwb_anchor02_x = Math.round(command_long.param2 * 10000) / 10000f;
                                        uwb_anchor02_y = Math.round(command_long.param3 * 10000) / 10000f;
                                        uwb_anchor02_z = Math.round(command_long.param4 * 10000) / 10000f;
                                        Log.d("uwb_anchor02_y", "uwb_anchor02_y:" + uwb_anchor02_y);
                                        break;
                                    case 41:
                                        get_uwb_anchor03 = true;
                                        uwb_anchor03_x = Math.round(command_long.param2 * 10000) / 10000f;
                                        uwb_anchor03_y = Math.round(command_long.param3 * 10000) / 10000f;
                                        uwb_anchor03_z = Math.round(command_long.param4 * 10000) / 10000f;
                                        Log.d("uwb_anchor03_x", "uwb_anchor03_x:" + uwb_anchor03_x);
                                        break;
                                    case 42:
                                        get_uwb_anchor04 = true;
                                        uwb_anchor04_x = Math.round(command_long.param2 * 10000) / 10000f;
                                        uwb_anchor04_y = Math.round(command_long.param3 * 10000) / 10000f;
                                        uwb_anchor04_z = Math.round(command_long.param4 * 10000) / 10000f;
                                        Log.d("uwb_anchor04_z", "uwb_anchor04_z:" + uwb_anchor04_z);
                                        break;
                                    case 43:
                                        get_auto_takeoff = true;
                                        auto_takeoff_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("auto_takeoff_value", "auto_takeoff_value:" + auto_takeoff_value);
                                        break;
                                    case 44:
                                        get_landlock_alt = true;
                                        landlock_alt_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("landlock_alt_value", "landlock_alt_value:" + landlock_alt_value);
                                        break;
                                    case 45:
                                        // Ids 45 and 46 take x, y and z from param2, param3 and
                                        // param4, each kept to four decimals.
                                        get_flowgain = true;
                                        flowgain_x = Math.round(command_long.param2 * 10000) / 10000f;
                                        flowgain_y = Math.round(command_long.param3 * 10000) / 10000f;
                                        flowgain_z = Math.round(command_long.param4 * 10000) / 10000f;
                                        Log.d("flowgain_x", "flowgain_x:" + flowgain_x);
                                        break;
                                    case 46:
                                        get_gnssoffset = true;
                                        gnssoffset_x = Math.round(command_long.param2 * 10000) / 10000f;
                                        gnssoffset_y = Math.round(command_long.param3 * 10000) / 10000f;
                                        gnssoffset_z = Math.round(command_long.param4 * 10000) / 10000f;
                                        Log.d("gnssoffset_x", "gnssoffset_x:" + gnssoffset_x);
                                        break;
                                    case 47:
                                        get_bandrate1 = true;
                                        // These four keep one decimal instead of four: param2
                                        // 9600.46 gives 96004.6, which rounds to 96005 and ends as
                                        // 9600.5. Multiplying by 10 leaves room up to about
                                        // 214748364 before the int result saturates.
                                        bandrate1_value = Math.round(command_long.param2 * 10) / 10f;
                                        Log.d("bandrate1_value", "bandrate1_value:" + bandrate1_value);
                                        break;
                                    case 48:
                                        get_bandrate2 = true;
                                        bandrate2_value = Math.round(command_long.param2 * 10) / 10f;
                                        Log.d("bandrate2_value", "bandrate2_value:" + bandrate2_value);
                                        break;
                                    case 49:
                                        get_bandrate3 = true;
                                        bandrate3_value = Math.round(command_long.param2 * 10) / 10f;
                                        Log.d("bandrate3_value", "bandrate3_value:" + bandrate3_value);
                                        break;
                                    case 50:
                                        get_bandrate4 = true;
                                        bandrate4_value = Math.round(command_long.param2 * 10) / 10f;
                                        Log.d("bandrate4_value", "bandrate4_value:" + bandrate4_value);
                                        break;
                                    // Ids from 1001 up fill a separate group: the values declared
                                    // with left_rev_value and the rpm, vel and yawrate sets.
                                    case 1001:
                                        get_leftrev = true;
                                        left_rev_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("left_rev_value", "left_rev_value:" + left_rev_value);
                                        break;
                                    case 1002:
                                        get_rightrev = true;
                                        right_rev_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("right_rev_value", "right_rev_value:" + right_rev_value);
                                        break;
                                    case 1003:
                                        get_breadth = true;
                                        breadth_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("breadth_value", "right_rev_value:" + breadth_value);
                                        break;
                                    case 1004:
                                        get_radius = true;
                                        radius_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("radius_value", "radius_value:" + radius_value);
                                        break;
                                    case 1005:
                                        get_velmax = true;
                                        vel_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("vel_max_value", "vel_max_value:" + vel_max_value);
                                        break;
                                    case 1006:
                                        get_yawratemax = true;
                                        yawrate_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("breadth_value", "right_rev_value:" + yawrate_max_value);
                                        break;
                                    case 1007:
                                        get_rpmmax = true;
                                        rpm_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("rpm_max_value", "rpm_max_value:" + rpm_max_value);
                                        break;
                                    case 1008:
                                        get_currentpos = true;
                                        current_pos_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("current_pos_value", "current_pos_value:" + current_pos_value);
                                        break;
                                    case 1009:
                                        get_currentneg = true;
                                        current_neg_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("current_neg_value", "current_neg_value:" + current_neg_value);
                                        break;
                                    case 1010:
                                        get_rpm = true;
                                        // Reply 1010 uses the same param2..param6 layout as the
                                        // attitude-rate sets: p, i, d, imax, filt.
                                        rpm_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        rpm_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                        rpm_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                        rpm_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                        rpm_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                        Log.d("rpm_p_value", "rpm_p_value:" + rpm_p_value);
                                        break;
                                    case 1011:
                                        get_vel = true;
                                        vel_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        vel_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                        vel_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                        vel_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                        vel_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                        Log.d("vel_p_value", "vel_p_value:" + vel_p_value);
                                        break;
                                    case 1012:
                                        get_yawrate = true;
                                        yawrate_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        yawrate_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                        yawrate_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                        yawrate_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                        yawrate_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                        Log.d("yawrate_p_value", "yawrate_p_value:" + yawrate_p_value);
                                        break;
                                    case 1013:
                                        get_vel_pos_p = true;
                                        vel_pos_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("vel_pos_p_value", "vel_pos_p_value:" + vel_pos_p_value);
                                        break;
                                    case 1014:
                                        get_yaw_gain_p = true;
                                        yaw_gain_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("yaw_gain_p_value", "yaw_gain_p_value:" + yaw_gain_p_value);
                                        break;
                                    case 1015:
                                        get_veh_steering = true;
                                        veh_steering_value = Math.round(command_long.param2 * 10000) / 10000f;
                                        Log.d("veh_steering_value", "veh_steering_value:" + veh_steering_value);
                                        break;
                                }
                                break;
                            //校准进度
                            case 241:
                                // param1 selects the sensor: 1 writes accel_value and 2 writes
                                // mag_calibration_progress. param2 is stored as received, and any
                                // other param1 is ignored.
                                if (Math.round(command_long.param1) == 1) {
                                    Log.d("accel_calibration", "accel:" + command_long.param2);
                                    get_accel = true;
                                    accel_value = command_long.param2;
                                } else if (Math.round(command_long.param1) == 2) {
                                    Log.d("mag_calibration", "mag:" + command_long.param2);
                                    get_mag = true;
                                    mag_calibration_progress = command_long.param2;
                                }
                                break;
                        }
                        break;

                    case 77:
                        // The acknowledgement's command field picks the flag, and its result
                        // decides whether the flag rises. A different result, or a command with no
                        // case, only replaces ack.
                        ack = new CommandAck(mavLinkPacket);
                        switch (ack.command) {
                            // Commands 1 to 3, 20 to 22, 241 and 300 need result 1. Command 400
                            // uses result 1 for get_arm and result 2 for get_disarm.
                            case 1:
                                if (ack.result == 1){
                                    get_targetcom1 = true;
                                    Log.d("get_targetcom1", "get_targetcom1:" + get_targetcom1);
                                }
                                break;
                            case 2:
                                if (ack.result == 1){
                                    get_targetcom2 = true;
                                    Log.d("get_targetcom2", "get_targetcom2:" + get_targetcom2);
                                }
                                break;
                            case 3:
                                if (ack.result == 1){
                                    get_targetcom3 = true;
                                    Log.d("get_targetcom3", "get_targetcom3:" + get_targetcom3);
                                }
                                break;
                            case 241:
                                Log.d("ack_result", "ack.result:" + (int) ack.result + ", MAV_CMD_ACK:1");
                                if (ack.result == 1) {
                                    get_ack = true;
                                    Log.d("get_ack", "get_ack:" + get_ack);
                                }
                                break;
                            case 300:
                                if (ack.result == 1) {
                                    get_restart_fly = true;
                                    Log.d("get_restart_fly", "get_restart_fly:" + get_restart_fly);
                                }
                                break;
                            case 400:  //解锁/上锁应答
                                // Both tests run, but a single result can match at most one of
                                // them, so one acknowledgement never raises both flags.
                                if (ack.result == 1){
                                    get_arm = true;
                                    Log.d("get_arm11", "get_arm:" + get_arm);
                                }
                                if (ack.result == 2){
                                    get_disarm = true;
                                    Log.d("get_disarm11", "get_disarm:" + get_disarm);
                                }
                                break;
                            case 20:
                                if (ack.result == 1){
                                    get_return_to_launch = true;
                                    Log.d("get_return_to_launch", "get_return_to_launch:" + get_return_to_launch);
                                }
                                break;
                            case 21:
                                if (ack.result == 1){
                                    get_land = true;
                                    Log.d("get_land", "get_land:" + get_land);
                                }
                                break;
                            case 22:
                                if (ack.result == 1){
                                    get_take_off = true;
                                    Log.d("get_take_off", "get_take_off:" + get_take_off);
                                }
                                break;
                        }
                        break;

                    case 101:    //接收并解析接收到的飞控姿态信息
                        // Attitude arrives in radians and is stored in degrees: pi/2 becomes 90.
                        gvpe = new AttitudePosition(mavLinkPacket);
                        get_attitude = true;
                        roll = (float) (gvpe.roll / Math.PI * 180);
                        pitch = (float) (gvpe.pitch / Math.PI * 180);
                        yawCal = (float) (gvpe.yaw / Math.PI * 180);
                        // Values outside -360..360, and NaN, which fails both comparisons, become
                        // 0 in yaw. yawCal keeps the unchecked conversion.
                        if (yawCal >= -360.0f && yawCal <= 360.0f) {
                            yaw = yawCal;
                        } else {
                            yaw = 0;
                        }

                        // gvpe.altitude is rounded to an int before the two-decimal copy, so
                        // altitude_f always ends in whole hundredths: 1234.6 becomes 1235 and then
                        // 12.35.
                        altitude = Math.round(gvpe.altitude);
                        altitude_f = Math.round((altitude/100f)*100)/100f;//保留两位小数

                        // x and y follow the same pattern as altitude: round to int, then divide
                        // by 100 into the _f copy.
                        coor_x = Math.round(gvpe.x);
                        coor_x_f = Math.round((coor_x/100f)*100)/100f;//保留两位小数

                        coor_y = Math.round(gvpe.y);
                        coor_y_f = Math.round((coor_y/100f)*100)/100f;//保留两位小数

                        Log.d("attitude20221018","roll:"+roll+", yaw:"+yaw+",yawint:"+Math.round(yaw)+",pitch:"+pitch+",altitude:"+altitude);
                        break;

                    case 111:
                        // Both version parts are cast to int before they are stored, and
                        // get_version marks the arrival.
                        mconVer = new MconVersion(mavLinkPacket);
                        get_version = true;
                        mconVer1 = (int) mconVer.version1;
                        mconVer2 = (int) mconVer.version2;
                        Log.d("20221008", "tc:" + mconVer1+"，ts:"+mconVer2);
                        break;

                    case 147:	//接收并解析接收到的电池信息
                        // Reads voltages[0] to voltages[9]. The array must hold at least ten
                        // entries; otherwise this case throws ArrayIndexOutOfBoundsException,
                        // which onReceiveData does not catch.
                        batterySta = new BatteryStatus(mavLinkPacket);
                        get_batteryStatus = true;
                        mcontroVoltage = batterySta.voltages[0]/1000f;
                        // voltages[1] is divided by 1000 and rounded to two decimals: 12345 gives
                        // 12.345, then 1234.5 rounds to 1235 and the result is 12.35.
                        // mcontroVoltage is not rounded.
                        batteryVoltage = Math.round(batterySta.voltages[1]/1000f * 100)/100f;
                        batteryVoltageMV = batterySta.voltages[1];

                        // Slots 2 to 5 are copied unscaled into the distance fields, while slots 6
                        // to 9 are divided by 1000.
                        uwb_anchor_dis1 = batterySta.voltages[2];
                        uwb_anchor_dis2 = batterySta.voltages[3];
                        uwb_anchor_dis3 = batterySta.voltages[4];
                        uwb_anchor_dis4 = batterySta.voltages[5];
                        uwb_anchor_vol1 = batterySta.voltages[6]/1000f;
                        uwb_anchor_vol2 = batterySta.voltages[7]/1000f;
                        uwb_anchor_vol3 = batterySta.voltages[8]/1000f;
                        uwb_anchor_vol4 = batterySta.voltages[9]/1000f;
                        // current and temperature are both divided by 100: 1550 becomes 15.5.
                        batteryCurrent = batterySta.current/100f;
                        batteryTemper = batterySta.temperature/100f;

                        Log.d("uwb_anchor3","uwb_anchor_dis1:"+uwb_anchor_dis1+", uwb_anchor_dis2:"+uwb_anchor_dis2+", uwb_anchor_dis3:"+uwb_anchor_dis3+", uwb_anchor_dis4"+uwb_anchor_dis4);
                        Log.d("uwb_anchor4","uwb_anchor_vol1:"+uwb_anchor_vol1+", uwb_anchor_vol2:"+uwb_anchor_vol2+", uwb_anchor_vol3:"+uwb_anchor_vol3+", uwb_anchor_vol4"+uwb_anchor_vol4);
                        Log.d("batteryStatus","mcontroVoltage:"+mcontroVoltage+", batteryVoltage:"+batteryVoltage+", batteryCurrent:"+batteryCurrent+", batteryVoltageWhole"+batteryVoltageWhole+",batteryVoltageMV:"+batteryVoltageMV);
                        break;

                    default:
                        break;
                }
                // Clearing the packet here means the next loop pass starts from null. Only the
                // parser decides when the next packet is complete.
                mavLinkPacket = null;     //重新将对象置为空
            }
        }
    }

    /* 用线程池来实现 */
    public class OtherWifiThread implements Runnable {

        /**
         * Each run call makes one connection attempt. run connects, hands reading to
         * receiveExecutor and returns, so the calling thread is free again as soon as connect
         * finishes or fails.
         */
        private ScheduledExecutorService otherWifiLinkExecutor;
        private Runnable otherWifiLinkRunnable;
        /**
         * The reader task, rebuilt after every successful connect.
         */
        private Runnable receiveRunnable;
        /**
         * Created after each successful connect. closeTcpConnect shuts it down when linkBool is
         * true.
         */
        public ScheduledExecutorService receiveExecutor;

        /**
         * Blocks in connect for up to 1000 ms. On success it sets os, is and linkBool, then
         * creates and schedules the reader. On any failure it only logs, leaving linkBool, os and
         * is as they were, and no new reader is scheduled. run does not close an earlier socket or
         * executor, so closeTcpConnect is the way to end one link before another is started.
         */
        @Override
        public void run() {
            ip = ip_input;
            // The port is fixed here, so any value stored in port beforehand is overwritten.
            port = 333;

            Log.d("link_test","link_test: "+ ip+ "---ip_input:"+ip_input);
            try{
                // A fresh, unconnected Socket for each attempt. It is stored in s before connect
                // returns, so closeTcpConnect can reach it while the attempt is still pending.
                s = new Socket();//注意只要连接不断开，这个就代表进行连接的那个Socket变量。
                // InetSocketAddress resolves the host name here. An unresolved name makes connect
                // throw, and a null ip throws IllegalArgumentException; both are caught below.
                socketAddress = new InetSocketAddress(ip, port);
                Log.d("link_test2","link_test: "+ ip+ "---ip_input:"+ip_input);
                //连接超时时间
                s.connect(socketAddress, 1000);
                os = s.getOutputStream();
                is = s.getInputStream();
                // linkBool becomes true only after both streams have been obtained.
                linkBool=true;

                Log.d("link1234", "link"+os);
                // Each run reads exactly one byte with a blocking read, so a run lasts until a
                // byte arrives, the peer closes the link, or the socket is closed.
                receiveRunnable = new Runnable() {//处理接收到的数据
                    @Override
                    public void run() {
                        try {
                            //mavLink接收数据
                            if ((c = is.read()) > -1) {  //每次读一个字节
                                // This is the same byte-at-a-time feed as onReceiveData. read
                                // already returns 0..255, so no masking is needed.
                                mavLinkPacket = parser.parseChar(c);  //对新读取的字节进行解析
                            } else {
                                // The peer closed the link: close ours so linkBool turns false.
                                closeTcpConnect();
                            }
                            Log.d("receive_test","receive_test:"+mavLinkPacket);
                            // The switch below repeats the onReceiveData handling case for case,
                            // apart from some logging. A change to any decoding has to be made in
                            // both places, or the two links will fill the fields differently.
                            if (mavLinkPacket != null){

                                    switch (mavLinkPacket.msgId){

                                        case 0:     //接收并解析接收到的心跳消息
                                            // Heartbeat masks work as in the other path: 128, 1,
                                            // 32 and 8 when set, never 1 for armed.
                                            heartbeat = new Heartbeat(mavLinkPacket);
                                            get_heartbeat = true;

                                            armed = heartbeat.statusFlags &0x80; //包含解锁标志位
                                            chan8Flag = heartbeat.statusFlags &0x01; //包含发射机开关状态
                                            sdFlag = heartbeat.statusFlags &0x20; //SD卡状态
                                            gps_state = heartbeat.statusFlags &0x08; //GPS状态
                                            main_mode = heartbeat.mainMode;  //主模式
                                            sub_mode = (int) heartbeat.subMode;   //辅助模式

                                            Log.d("custom_mode","byte:"+heartbeat.subMode);
                                            Log.d("armed","armed:"+armed+",byte:"+(int) heartbeat.statusFlags+"byte:128");
                                            Log.d("gps_state","byte:"+gps_state);
                                            Log.d("sdFlag","byte:"+sdFlag+"byte:"+(int) heartbeat.statusFlags+"byte:32");
                                            Log.d("receive_heartbeat","receive_heartbeat:"+get_heartbeat);
                                            break;

                                        case 2:
                                            mconSn = new MconSerial(mavLinkPacket);
                                            get_sn = true;
                                            mconSn_num = mconSn.serialNumber;
                                            Log.d("20221008", "tc:" + mconSn_num);
                                            break;

                                        case 31:     //接收并解析接收到的姿态四元数消息
                                            attitude_quaternion = new AttitudeQuaternion(mavLinkPacket);

                                            float q1 = attitude_quaternion.q1;
                                            float q2 = attitude_quaternion.q2;
                                            float q3 = attitude_quaternion.q3;
                                            float q4 = attitude_quaternion.q4;
                                            // Same conversion as in onReceiveData: q1 is the
                                            // scalar part, and roll and yaw cover -180..180
                                            // degrees.
                                            roll_current = (float) (Math.atan2(2*(q3*q4 + q1*q2), 1 - 2*(q2*q2 + q3*q3)) / Math.PI * 180);
                                            // Pitch from asin stays within -90..90 degrees, or
                                            // becomes NaN when the argument leaves -1..1.
                                            pitch_current = (float) (Math.asin(2*(q1*q3 - q2*q4)) / Math.PI * 180);
                                            yaw_current = (float) (Math.atan2(2*(q2*q3 + q1*q4), 1 -2*(q3*q3 + q4*q4)) / Math.PI * 180);
                                            break;
                                        case 33:    //接收并解析接收到的GPS状态信息
                                            gpi = new GpiInfo(mavLinkPacket);
                                            get_gpi = true;
                                            // Scaled by 10^7 as in the other path, while uwb_x and
                                            // uwb_y keep the raw integers.
                                            gpi_lati = gpi.lat/10000000.0; //gps元数据就是*10^7,double显示一下
                                            gpi_lon = gpi.lon/10000000.0;
                                            uwb_x = gpi.lat;
                                            uwb_y = gpi.lon;
                                            gpi_relative_alt = gpi.relativeAlt/10;//相对起飞点高度
                                            uwb_posi_flag = gpi.status;//uwb定位标志

                                            gpi_relative_alt_f = Math.round(gpi_relative_alt/100f*100) /100f;

                                            // The low byte is the satellite count and bits 12 to
                                            // 15 are the fix type; for example, status 0x2008
                                            // gives 8 and 2.
                                            gpi_satellite = gpi.status &0x00FF; //载星数量
                                            fixflag = (gpi.status >> 12) &0xF; //GPS定位类型
                                            gpi_vx = gpi.vx;
                                            gpi_vy = gpi.vy;

                                            // Truncated integer speed: vx -60 and vy 80 give 100,
                                            // and gpi_hv_f 1.0.
                                            gpi_hv = (int) Math.sqrt(gpi_vx*gpi_vx+gpi_vy*gpi_vy);
                                            gpi_hv_f = Math.round((gpi_hv/100f)*100)/100f;//保留两位小数

                                            gpi_vz = gpi.vz;
                                            gpi_vz_f = Math.round((gpi_vz/100f)*100)/100f;//保留两位小数
                                            gpi_time = (int) gpi.time;

                                            Log.d("uwb_anchor2","uwb_x:"+uwb_x+", uwb_y:"+uwb_y+",uwb_posi_flag:"+uwb_posi_flag);
                                            break;

                                        case 39:
                                            // Route points are kept only for seq below mCout, so
                                            // message 44 must arrive before the items for them to
                                            // be stored.
                                            missionItem = new MissionItem(mavLinkPacket);
                                            for (int i = 0; i < mCout; i++){
                                                if (missionItem.seq == i){
                                                    re_wgs_item = CoorConver.wgs2BD09(missionItem.x,missionItem.y);
                                                    mcon_point = new LatLng(re_wgs_item[0],re_wgs_item[1]);
                                                    mcon_route_points.add(mcon_point);
                                                }
                                            }
                                            item_num_receive++;
                                            get_receive_item = true;
                                            Log.d("receive_test222","item:"+item_num_receive);
                                            Log.d("missiontext0627","seq:"+missionItem.seq+",x:"+missionItem.x+",y:"+missionItem.y+",z:"+missionItem.z);

                                            break;

                                        case 44:
                                            // Sets the bound used by the item case, while earlier
                                            // route points stay in the list.
                                            missionCount = new MissionCount(mavLinkPacket);
                                            get_mcount = true;
                                            mCout = missionCount.count;
                                            Log.d("5890","item:"+mCout);
                                            break;

                                        case 46:
                                            ackMissionReached = new MissionItemReached(mavLinkPacket);
                                            get_item = true;
                                            itemReach = ackMissionReached.seq;
                                            Log.d("202206143", "item:" + itemReach);
                                            break;

                                        case 47:
                                            ackMission = new MissionAck(mavLinkPacket);
                                            // Only result 0 counts as success here as well.
                                            if (ackMission.result == 0) {
                                                get_mission_ack = true;
                                                Log.d("676767677676", "0614:06141414141414145");
                                            }
                                            break;

                                        case 65:    //接收并解析接收到的遥控器输入状态信息
                                            channels = new RcChannels(mavLinkPacket);
                                            get_channel = true;
                                            chan1 = channels.chan1;
                                            chan2 = channels.chan2;
                                            chan3 = channels.chan3;
                                            chan4 = channels.chan4;
                                            chan5 = channels.chan5;
                                            chan6 = channels.chan6;
                                            chan7 = channels.chan7;
                                            chan8 = channels.chan8;
                                            chan9 = channels.chan9;
                                            chan10 = channels.chan10;
                                            chan11 = channels.chan11;
                                            chan12 = channels.chan12;
                                            chan13 = channels.chan13;
                                            chan14 = channels.chan14;


                                            // The extremes only move outward from the 1500 seed,
                                            // exactly as in onReceiveData.
                                            if (chan1 < ch1_min)
                                                ch1_min = chan1;
                                            if (chan2 < ch2_min)
                                                ch2_min = chan2;
                                            if (chan3 < ch3_min)
                                                ch3_min = chan3;
                                            if (chan4 < ch4_min)
                                                ch4_min = chan4;

                                            if (chan1 > ch1_max)
                                                ch1_max = chan1;
                                            if (chan2 > ch2_max)
                                                ch2_max = chan2;
                                            if (chan3 > ch3_max)
                                                ch3_max = chan3;
                                            if (chan4 > ch4_max)
                                                ch4_max = chan4;

                                            Log.d("channel2024","channel10:"+chan10+", channel11:"+chan11+", channel12:"+chan12+", channel13:"+chan13+", channel14:"+chan14);
                                            Log.d("channel2022","channel1:"+chan1+", channel2:"+chan2+", channel3:"+chan3+", channel4:"+chan4+", channel5:"+chan5+", channel6:"+chan6+", channel7:"+chan7+", channel8:"+chan8);
                                            Log.d("channel2023","ch1_min:"+ch1_min+", ch2_min:"+ch2_min+", ch3_min:"+ch3_min+", ch4_min:"+ch4_min+", ch1_max:"+ch1_max+", ch2_max:"+ch2_max+", ch3_max:"+ch3_max+", ch4_max:"+ch4_max);

                                            break;

                                        case 76:	//接收并解析接收到的机载指令
                                            Log.d("wsg","wsgwsg");
                                            command_long = new CommandLong(mavLinkPacket);
                                            // Only commands 180 and 241 are handled. For 180,
                                            // param1 rounded to the nearest int picks the
                                            // parameter, and param2 onward carry the values.
                                            switch (command_long.command) {
                                                //参数值返回
                                                case 180:
                                                    Log.d("command_long.param100", "byte:" + command_long.param2);
                                                    // Same four-decimal rounding: param2 1.23456 becomes
                                                    // 12345.6, rounds to 12346, and ends as 1.2346.
                                                    switch (Math.round(command_long.param1)) {
                                                        case 1:
                                                            Log.d("print1", "1:" + command_long.param2);
                                                            get_zwRoll = true;
                                                            edit_zw_roll_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            float roll_value = Math.round(command_long.param2 * 10000) / 10000;
                                                            Log.d("测试float2", "1:" + edit_zw_roll_value + "2:" + roll_value);
                                                            break;
                                                        case 2:
                                                            Log.d("print2", "2:" + command_long.param2);
                                                            get_zwPitch = true;
                                                            edit_zw_pitch_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("edit_zw_pitch_value_test", "round" + command_long.param2 + "roll_speed_p_value" + edit_zw_pitch_value);
                                                            break;
                                                        case 3:
                                                            Log.d("print30808", "3:" + command_long.param2);
                                                            get_zwYaw = true;
                                                            edit_zw_yaw_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            break;
                                                        case 4:
                                                            Log.d("print4", "4:" + command_long.param2);
                                                            get_rollSpeed = true;
                                                            roll_speed_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("roll_speed_p_value_test", "round" + command_long.param2 + "roll_speed_p_value" + roll_speed_p_value);
                                                            roll_speed_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                                            roll_speed_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                                            roll_speed_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                                            roll_speed_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                                            break;
                                                        case 5:
                                                            Log.d("print5", "5:" + command_long.param2);
                                                            get_pitchSpeed = true;
                                                            pitch_speed_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            pitch_speed_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                                            pitch_speed_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                                            pitch_speed_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                                            pitch_speed_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                                            break;
                                                        case 6:
                                                            Log.d("print6", "6:" + command_long.param2);
                                                            get_yawSpeed = true;
                                                            yaw_speed_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            yaw_speed_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                                            yaw_speed_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                                            yaw_speed_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                                            yaw_speed_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                                            break;
                                                        case 7:
                                                            Log.d("print7", "7:" + command_long.param2);
                                                            get_xtPid = true;
                                                            edit_xt_pid_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            break;
                                                        case 8:
                                                            Log.d("print8", "8:" + command_long.param2);
                                                            get_verSpeed = true;
                                                            edit_ver_speed_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            break;
                                                        case 9:
                                                            Log.d("print9", "9:" + command_long.param2);
                                                            get_xtSpeed = true;
                                                            xt_speed_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            xt_speed_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                                            xt_speed_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                                            xt_speed_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                                            xt_speed_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                                            break;
                                                        case 10:
                                                            get_horiPosi = true;
                                                            edit_hori_posi_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            break;
                                                        case 11:
                                                            get_horiSpeed = true;
                                                            hori_speed_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            hori_speed_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                                            hori_speed_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                                            hori_speed_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                                            hori_speed_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                                            hori_speed_filtd_value = Math.round(command_long.param7 * 10000) / 10000f;
                                                            break;

                                                        // From id 12 onward each id writes one value, except
                                                        // the three-value anchor, flowgain and gnssoffset
                                                        // ids, as in the other path.
                                                        case 12:
                                                            get_yaw_expo = true;
                                                            yaw_expo_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("yaw_expo_value", "yaw_expo_value:" + yaw_expo_value);
                                                            break;
                                                        case 13:
                                                            get_yaw_rate_expo = true;
                                                            yaw_rate_expo_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("yaw_rate_expo_value", "yaw_rate_expo_value:" + yaw_rate_expo_value);
                                                            break;
                                                        case 14:
                                                            get_thr_mid_zone = true;
                                                            thr_mid_zone_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("thr_mid_zone_value", "thr_mid_zone_value:" + thr_mid_zone_value);
                                                            break;
                                                        case 15:
                                                            get_tar_v_down_max = true;
                                                            tar_v_down_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("tar_v_down_max_value", "tar_v_down_max_value:" + tar_v_down_max_value);
                                                            break;
                                                        case 16:
                                                            get_tar_v_up_max = true;
                                                            tar_v_up_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("tar_v_up_max_value", "tar_v_up_max_value:" + tar_v_up_max_value);
                                                            break;
                                                        case 17:
                                                            get_rangefinder_gain = true;
                                                            rangefinder_gain_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("rangefinder_gain_value", "rangefinder_gain_value:" + rangefinder_gain_value);
                                                            break;
                                                        case 18:
                                                            get_lean_angle_max = true;
                                                            lean_angle_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("lean_angle_max_value", "lean_angle_max_value:" + lean_angle_max_value);
                                                            break;
                                                        case 19:
                                                            get_accelz_max = true;
                                                            accelz_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("accelz_max_value", "accelz_max_value:" + accelz_max_value);
                                                            break;
                                                        case 20:
                                                            get_takeoff_alt = true;
                                                            takeoff_alt_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("takeoff_alt_value", "takeoff_alt_value:" + takeoff_alt_value);
                                                            break;
                                                        case 21:
                                                            get_spool_up_time = true;
                                                            spool_up_time_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("spool_up_time_value", "spool_up_time_value:" + spool_up_time_value);
                                                            break;
                                                        case 22:
                                                            get_manual_thr_filt = true;
                                                            manual_thr_filt_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("manual_thr_filt_value", "manual_thr_filt_value:" + manual_thr_filt_value);
                                                            break;
                                                        case 23:
                                                            get_hover_update_min = true;
                                                            hover_update_min_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("hover_update_min_value", "hover_update_min_value:" + hover_update_min_value);
                                                            break;
                                                        case 24:
                                                            get_hover_update_max = true;
                                                            hover_update_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("hover_update_max_value", "hover_update_max_value:" + hover_update_max_value);
                                                            break;
                                                        case 25:
                                                            get_vib_land = true;
                                                            vib_land_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("vib_land_value", "vib_land_value:" + vib_land_value);
                                                            break;
                                                        case 26:
                                                            get_auto_land = true;
                                                            auto_land_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("auto_land_value", "auto_land_value:" + auto_land_value);
                                                            break;
                                                        case 27:
                                                            get_lowbat_return = true;
                                                            lowbat_return_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("lowbat_return_value", "lowbat_return_value:" + auto_land_value);
                                                            break;
                                                        case 28:
                                                            get_lowbat_land = true;
                                                            lowbat_land_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("lowbat_land_value", "lowbat_land_value:" + lowbat_land_value);
                                                            break;
                                                        case 29:
                                                            get_poshold_velmax = true;
                                                            poshold_velmax_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("poshold_velmax_value", "poshold_velmax_value:" + poshold_velmax_value);
                                                            break;
                                                        case 30:
                                                            get_poshold_accelmax = true;
                                                            poshold_accelmax_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("poshold_accelmax_value", "poshold_accelmax_value:" + poshold_accelmax_value);
                                                            break;
                                                        case 31:
                                                            get_mission_velmax = true;
                                                            mission_velmax_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("mission_velmax_value", "mission_velmax_value:" + mission_velmax_value);
                                                            break;
                                                        case 32:
                                                            get_mission_accelmax = true;
                                                            mission_accelmax_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("mission_accelmax_value", "mission_accelmax_value:" + mission_accelmax_value);
                                                            break;
                                                        case 33:
                                                            get_alt_return = true;
                                                            alt_return_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("alt_return_value", "alt_return_value:" + alt_return_value);
                                                            break;
                                                        case 34:
                                                            get_vol_ratio = true;
                                                            vol_ratio_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("vol_ratio_value", "vol_ratio_value:" + vol_ratio_value);
                                                            break;
                                                        case 35:
                                                            get_current_ratio = true;
                                                            current_ratio_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("current_ratio_value", "current_ratio_value:" + current_ratio_value);
                                                            break;
                                                        case 36:
                                                            get_uwb_yaw = true;
                                                            uwb_yaw_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("uwb_yaw_value", "uwb_yaw_value:" + uwb_yaw_value);
                                                            break;
                                                        case 37:
                                                            get_uwb_tagid = true;
                                                            uwb_tagid_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("uwb_tagid_value", "uwb_tagid_value:" + uwb_tagid_value);
                                                            break;
                                                        case 38:
                                                            get_uwb_tag_total = true;
                                                            uwb_tag_total_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("uwb_tag_total_value", "uwb_tag_total_value:" + uwb_tag_total_value);
                                                            break;
                                                        case 39:
                                                            get_uwb_anchor01 = true;
                                                            uwb_anchor01_x = Math.round(command_long.param2 * 10000) / 10000f;
                                                            uwb_anchor01_y = Math.round(command_long.param3 * 10000) / 10000f;
                                                            uwb_anchor01_z = Math.round(command_long.param4 * 10000) / 10000f;
                                                            Log.d("uwb_anchor01_x", "uwb_anchor01_x:" + uwb_anchor01_x);
                                                            break;
                                                        case 40:
                                                            get_uwb_anchor02 = true;
                                                            uwb_anchor02_x = Math.round(command_long.param2 * 10000) / 10000f;
                                                            uwb_anchor02_y = Math.round(command_long.param3 * 10000) / 10000f;
                                                            uwb_anchor02_z = Math.round(command_long.param4 * 10000) / 10000f;
                                                            Log.d("uwb_anchor02_y", "uwb_anchor02_y:" + uwb_anchor02_y);
                                                            break;
                                                        case 41:
                                                            get_uwb_anchor03 = true;
                                                            uwb_anchor03_x = Math.round(command_long.param2 * 10000) / 10000f;
                                                            uwb_anchor03_y = Math.round(command_long.param3 * 10000) / 10000f;
                                                            uwb_anchor03_z = Math.round(command_long.param4 * 10000) / 10000f;
                                                            Log.d("uwb_anchor03_x", "uwb_anchor03_x:" + uwb_anchor03_x);
                                                            break;
                                                        case 42:
                                                            get_uwb_anchor04 = true;
                                                            uwb_anchor04_x = Math.round(command_long.param2 * 10000) / 10000f;
                                                            uwb_anchor04_y = Math.round(command_long.param3 * 10000) / 10000f;
                                                            uwb_anchor04_z = Math.round(command_long.param4 * 10000) / 10000f;
                                                            Log.d("uwb_anchor04_z", "uwb_anchor04_z:" + uwb_anchor04_z);
                                                            break;
                                                        case 43:
                                                            get_auto_takeoff = true;
                                                            auto_takeoff_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("auto_takeoff_value", "auto_takeoff_value:" + auto_takeoff_value);
                                                            break;
                                                        case 44:
                                                            get_landlock_alt = true;
                                                            landlock_alt_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("landlock_alt_value", "landlock_alt_value:" + landlock_alt_value);
                                                            break;
                                                        case 45:
                                                            get_flowgain = true;
                                                            flowgain_x = Math.round(command_long.param2 * 10000) / 10000f;
                                                            flowgain_y = Math.round(command_long.param3 * 10000) / 10000f;
                                                            flowgain_z = Math.round(command_long.param4 * 10000) / 10000f;
                                                            Log.d("flowgain_x", "flowgain_x:" + flowgain_x);
                                                            break;
                                                        case 46:
                                                            get_gnssoffset = true;
                                                            gnssoffset_x = Math.round(command_long.param2 * 10000) / 10000f;
                                                            gnssoffset_y = Math.round(command_long.param3 * 10000) / 10000f;
                                                            gnssoffset_z = Math.round(command_long.param4 * 10000) / 10000f;
                                                            Log.d("gnssoffset_x", "gnssoffset_x:" + gnssoffset_x);
                                                            break;
                                                        case 47:
                                                            get_bandrate1 = true;
                                                            // One decimal here, as in the other path: 57600.04
                                                            // gives 576000.4, rounds to 576000, and ends as
                                                            // 57600.0.
                                                            bandrate1_value = Math.round(command_long.param2 * 10) / 10f;
                                                            Log.d("bandrate1_value", "bandrate1_value:" + bandrate1_value);
                                                            break;
                                                        case 48:
                                                            get_bandrate2 = true;
                                                            bandrate2_value = Math.round(command_long.param2 * 10) / 10f;
                                                            Log.d("bandrate2_value", "bandrate2_value:" + bandrate2_value);
                                                            break;
                                                        case 49:
                                                            get_bandrate3 = true;
                                                            bandrate3_value = Math.round(command_long.param2 * 10) / 10f;
                                                            Log.d("bandrate3_value", "bandrate3_value:" + bandrate3_value);
                                                            break;
                                                        case 50:
                                                            get_bandrate4 = true;
                                                            bandrate4_value = Math.round(command_long.param2 * 10) / 10f;
                                                            Log.d("bandrate4_value", "bandrate4_value:" + bandrate4_value);
                                                            break;
                                                        case 1001:
                                                            get_leftrev = true;
                                                            left_rev_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("left_rev_value", "left_rev_value:" + left_rev_value);
                                                            break;
                                                        case 1002:
                                                            get_rightrev = true;
                                                            right_rev_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("right_rev_value", "right_rev_value:" + right_rev_value);
                                                            break;
                                                        case 1003:
                                                            get_breadth = true;
                                                            breadth_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("breadth_value", "right_rev_value:" + breadth_value);
                                                            break;
                                                        case 1004:
                                                            get_radius = true;
                                                            radius_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("radius_value", "radius_value:" + radius_value);
                                                            break;
                                                        case 1005:
                                                            get_velmax = true;
                                                            vel_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("vel_max_value", "vel_max_value:" + vel_max_value);
                                                            break;
                                                        case 1006:
                                                            get_yawratemax = true;
                                                            yawrate_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("breadth_value", "right_rev_value:" + yawrate_max_value);
                                                            break;
                                                        case 1007:
                                                            get_rpmmax = true;
                                                            rpm_max_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("rpm_max_value", "rpm_max_value:" + rpm_max_value);
                                                            break;
                                                        case 1008:
                                                            get_currentpos = true;
                                                            current_pos_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("current_pos_value", "current_pos_value:" + current_pos_value);
                                                            break;
                                                        case 1009:
                                                            get_currentneg = true;
                                                            current_neg_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("current_neg_value", "current_neg_value:" + current_neg_value);
                                                            break;
                                                        case 1010:
                                                            get_rpm = true;
                                                            rpm_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            rpm_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                                            rpm_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                                            rpm_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                                            rpm_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                                            Log.d("rpm_p_value", "rpm_p_value:" + rpm_p_value);
                                                            break;
                                                        case 1011:
                                                            get_vel = true;
                                                            vel_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            vel_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                                            vel_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                                            vel_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                                            vel_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                                            Log.d("vel_p_value", "vel_p_value:" + vel_p_value);
                                                            break;
                                                        case 1012:
                                                            get_yawrate = true;
                                                            yawrate_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            yawrate_i_value = Math.round(command_long.param3 * 10000) / 10000f;
                                                            yawrate_d_value = Math.round(command_long.param4 * 10000) / 10000f;
                                                            yawrate_imax_value = Math.round(command_long.param5 * 10000) / 10000f;
                                                            yawrate_filt_value = Math.round(command_long.param6 * 10000) / 10000f;
                                                            Log.d("yawrate_p_value", "yawrate_p_value:" + yawrate_p_value);
                                                            break;
                                                        case 1013:
                                                            get_vel_pos_p = true;
                                                            vel_pos_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("vel_pos_p_value", "vel_pos_p_value:" + vel_pos_p_value);
                                                            break;
                                                        case 1014:
                                                            get_yaw_gain_p = true;
                                                            yaw_gain_p_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("yaw_gain_p_value", "yaw_gain_p_value:" + yaw_gain_p_value);
                                                            break;
                                                        case 1015:
                                                            get_veh_steering = true;
                                                            veh_steering_value = Math.round(command_long.param2 * 10000) / 10000f;
                                                            Log.d("veh_steering_value", "veh_steering_value:" + veh_steering_value);
                                                            break;
                                                    }
                                                    break;
                                                //校准进度
                                                case 241:
                                                    // Stored raw, without the four-decimal rounding used
                                                    // for parameters.
                                                    if (Math.round(command_long.param1) == 1) {
                                                        Log.d("accel_calibration", "accel:" + command_long.param2);
                                                        get_accel = true;
                                                        accel_value = command_long.param2;
                                                    } else if (Math.round(command_long.param1) == 2) {
                                                        Log.d("mag_calibration", "mag:" + command_long.param2);
                                                        get_mag = true;
                                                        mag_calibration_progress = command_long.param2;
                                                    }
                                                    break;
                                            }
                                            break;
                                        case 77:
                                            // Acknowledgements follow the same command-to-flag
                                            // table as in onReceiveData.
                                            ack = new CommandAck(mavLinkPacket);
                                            Log.d("get_ack0504", "0504:" + ack.command);
                                            switch (ack.command) {
                                                case 1:
                                                    if (ack.result == 1){
                                                        get_targetcom1 = true;
                                                        Log.d("get_targetcom1", "get_targetcom1:" + get_targetcom1);
                                                    }
                                                    break;
                                                case 2:
                                                    if (ack.result == 1){
                                                        get_targetcom2 = true;
                                                        Log.d("get_targetcom2", "get_targetcom2:" + get_targetcom2);
                                                    }
                                                    break;
                                                case 3:
                                                    if (ack.result == 1){
                                                        get_targetcom3 = true;
                                                        Log.d("get_targetcom3", "get_targetcom3:" + get_targetcom3);
                                                    }
                                                    break;
                                                case 241:
                                                    Log.d("ack_result", "ack.result:" + (int) ack.result + ", MAV_CMD_ACK:1");
                                                    if (ack.result == 1) {
                                                        get_ack = true;
                                                        Log.d("get_ack12345", "get_ack:" + get_ack);
                                                    }
                                                    break;
                                                case 300:
                                                    if (ack.result == 1) {
                                                        get_restart_fly = true;
                                                        Log.d("get_restart_fly", "get_restart_fly:" + get_restart_fly);
                                                    }
                                                    break;
                                                case 400:  //解锁/上锁应答
                                                    // Results 1 and 2 map to the arm and disarm
                                                    // acknowledgements respectively.
                                                    if (ack.result == 1){
                                                        get_arm = true;
                                                        Log.d("get_arm", "get_arm:" + get_arm);
                                                    }
                                                    if (ack.result == 2){
                                                        get_disarm = true;
                                                        Log.d("get_disarm", "get_disarm:" + get_disarm);
                                                    }
                                                    break;
                                                case 20:
                                                    if (ack.result == 1){
                                                        get_return_to_launch = true;
                                                        Log.d("get_return_to_launch", "get_return_to_launch:" + get_return_to_launch);
                                                    }
                                                    break;
                                                case 21:
                                                    if (ack.result == 1){
                                                        get_land = true;
                                                        Log.d("get_land", "get_land:" + get_land);
                                                    }
                                                    break;
                                                case 22:
                                                    if (ack.result == 1){
                                                        get_take_off = true;
                                                        Log.d("get_take_off", "get_take_off:" + get_take_off);
                                                    }
                                                    break;

                                            }
                                            break;

                                        case 101:    //接收并解析接收到的飞控姿态信息
                                            gvpe = new AttitudePosition(mavLinkPacket);
                                            get_attitude = true;
                                            roll = (float) (gvpe.roll / Math.PI * 180);
                                            pitch = (float) (gvpe.pitch / Math.PI * 180);
                                            yawCal = (float) (gvpe.yaw / Math.PI * 180);
                                            // An out-of-range or NaN yaw is reported as 0.
                                            if(yawCal >= -360.0f &&  yawCal <= 360.0f) {
                                                yaw = yawCal;
                                            } else {
                                                yaw = 0;
                                            }

                                            // Rounded, then scaled: 987.4 gives 987 and then 9.87.
                                            altitude = Math.round(gvpe.altitude);
                                            altitude_f = Math.round((altitude/100f)*100)/100f;//保留两位小数


                                            coor_x = Math.round(gvpe.x);
                                            coor_x_f = Math.round((coor_x/100f)*100)/100f;//保留两位小数

                                            coor_y = Math.round(gvpe.y);
                                            coor_y_f = Math.round((coor_y/100f)*100)/100f;//保留两位小数

                                            Log.d("20221018coor", "coor_x_f:" + coor_x_f + ", coor_y_f:" + coor_y_f + ",coor_x:" + coor_x + ",coor_y:" + coor_y);
                                            Log.d("attitude2","roll:"+roll+", yaw:"+yaw+",pitch:"+pitch+",altitude:"+altitude);
                                            break;

                                        case 111:
                                             mconVer = new MconVersion(mavLinkPacket);
                                             get_version = true;
                                             mconVer1 = (int) mconVer.version1;
                                             mconVer2 = (int) mconVer.version2;
                                            Log.d("20221008", "tc:" + mconVer1+"，ts:"+mconVer2);
                                            break;

                                        case 147:	//接收并解析接收到的电池信息
                                            // Same slot layout as the other path: 0 goes to
                                            // mcontroVoltage, 1 to the battery fields, 2 to 5 to
                                            // the distances and 6 to 9 to the anchor voltages.
                                            batterySta = new BatteryStatus(mavLinkPacket);
                                            get_batteryStatus = true;
                                            mcontroVoltage = batterySta.voltages[0]/1000f;
                                            batteryVoltage = Math.round(batterySta.voltages[1]/1000f * 100)/100f;
                                            batteryVoltageMV = batterySta.voltages[1];

                                            uwb_anchor_dis1 = batterySta.voltages[2];
                                            uwb_anchor_dis2 = batterySta.voltages[3];
                                            uwb_anchor_dis3 = batterySta.voltages[4];
                                            uwb_anchor_dis4 = batterySta.voltages[5];
                                            uwb_anchor_vol1 = batterySta.voltages[6]/1000f;
                                            uwb_anchor_vol2 = batterySta.voltages[7]/1000f;
                                            uwb_anchor_vol3 = batterySta.voltages[8]/1000f;
                                            uwb_anchor_vol4 = batterySta.voltages[9]/1000f;
                                            batteryCurrent = batterySta.current/100f;
                                            batteryTemper = batterySta.temperature/100f;

                                            Log.d("uwb_anchor3","uwb_anchor_dis1:"+uwb_anchor_dis1+", uwb_anchor_dis2:"+uwb_anchor_dis2+", uwb_anchor_dis3:"+uwb_anchor_dis3+", uwb_anchor_dis4"+uwb_anchor_dis4);
                                            Log.d("uwb_anchor4","uwb_anchor_vol1:"+uwb_anchor_vol1+", uwb_anchor_vol2:"+uwb_anchor_vol2+", uwb_anchor_vol3:"+uwb_anchor_vol3+", uwb_anchor_vol4"+uwb_anchor_vol4);
                                            Log.d("batteryStatus","mcontroVoltage:"+mcontroVoltage+", batteryVoltage:"+batteryVoltage+", batteryCurrent:"+batteryCurrent+", batteryVoltageWhole"+batteryVoltageWhole+",batteryVoltageMV:"+batteryVoltageMV);
                                            break;

                                        default:
                                            break;
                                    }
                                    // Cleared after handling, so the next run starts without a
                                    // packet.
                                    mavLinkPacket = null;     //重新将对象置为空
                                }
                        } catch (IOException e) {
                            // An IOException, including the one a blocked read throws when
                            // closeTcpConnect closes the socket, is printed and does not stop the
                            // schedule by itself. A RuntimeException from decoding is not caught
                            // here, and a periodic task that throws is not run again.
                            e.printStackTrace();
                        }
                    }
                };
                //开始接收数据，以一定的时间间隔检测接收到的数据
                receiveExecutor = Executors.newSingleThreadScheduledExecutor();
                // The period is 10 microseconds, so each run starts as soon as the previous one
                // ends. Fixed-rate runs never overlap, and because read blocks, the result works
                // like a single loop that reads one byte per run. All TCP decoding happens on this
                // executor's single thread.
                receiveExecutor.scheduleAtFixedRate(receiveRunnable, 0, 10, TimeUnit.MICROSECONDS);


            } catch (SocketTimeoutException aa) {
                // Reached when connect does not finish within 1000 ms. linkBool stays as it was
                // and no reader starts.
                System.out.println("网络连接超时！！");
            } catch (Exception ex) {
                // Other failures, such as a refused connection or a bad address, are printed the
                // same way.
                ex.printStackTrace();
            }
            // Logged on every run. os is still null after a failed first attempt.
            Log.d("os_print","os_print:"+os);
        }
    }

    /**
     * 关闭TCP连接
     */
    public void closeTcpConnect(){
        // The executor is shut down only when linkBool says a link was set up. shutdown lets a run
        // in progress finish and stops new runs, but it does not interrupt a read that is already
        // blocked. Closing the socket below is what ends such a read with an exception.
        if(linkBool)
            otherWifiThread.receiveExecutor.shutdown();
        // s is null when no attempt was made or after an earlier close; in that case only linkBool
        // is cleared.
        if (this.s != null) {
            try {
                // Input is shut first, then output, then the socket itself, even when a shutdown
                // fails. Any exception is swallowed.
                this.s.shutdownInput();
                this.s.shutdownOutput();
            } catch (Exception e) {
            } finally {
                try {
                    // Closed even when the shutdowns above failed, and any close exception is
                    // dropped.
                    this.s.close();
                } catch (Exception e) {
                }
                // s is cleared so that a second call skips the socket steps. os and is keep their
                // old stream references.
                this.s = null;
            }
        }
        // Cleared last. A call made while linkBool is already false skips the executor step.
        linkBool = false;

    }
    /**
     * Each reset method clears one arrival flag so a caller can wait for the next message or reply
     * of that kind. The receive paths only ever set flags, so a caller that never resets sees true
     * for good after the first arrival. Resetting does not touch the data fields, which keep their
     * last values.
     */
    public void reset_sn() {
        get_sn = false;
    }

    public void reset_version() {
        get_version = false;
    }

    /**
     * Clears the heartbeat flag only; armed, sdFlag, the modes and the other heartbeat fields keep
     * their last values.
     */
    public void reset_heartbeat() {
        get_heartbeat = false;
    }

    /**
     * Clears the flag set by message 101; message 31 has no flag of its own.
     */
    public void reset_attitude() {
        get_attitude = false;
    }

    public void reset_zwRoll() {
        get_zwRoll = false;
    }

    public void reset_zwPitch() {
        get_zwPitch = false;
    }

    public void reset_zwYaw() {
        get_zwYaw = false;
    }

    public void reset_xtPid() {
        get_xtPid = false;
    }

    public void reset_verSpeed() {
        get_verSpeed = false;
    }

    /**
     * Clears the message 33 flag; the position, speed and status fields keep their values.
     */
    public void reset_gpi() {
        get_gpi = false;
    }

    public void reset_rollSpeed() {
        get_rollSpeed = false;
    }

    public void reset_pitchSpeed() {
        get_pitchSpeed = false;
    }

    public void reset_yawSpeed() {
        get_yawSpeed = false;
    }

    public void reset_xtSpeed() {
        get_xtSpeed = false;
    }

    public void reset_horiPosi() {
        get_horiPosi = false;
    }

    public void reset_horiSpeed() {
        get_horiSpeed = false;
    }

    /**
     * Clears the flag only; mag_calibration_progress keeps its last value.
     */
    public void reset_mag() {
        get_mag = false;
    }

    /**
     * Clears only the command 241 acknowledgement; acknowledgements for other commands have their
     * own flags.
     */
    public void reset_ack() {
        get_ack = false;
    }

    /**
     * Clears the flag only; accel_value keeps its last progress value.
     */
    public void reset_accel() {
        get_accel = false;
    }

    /**
     * Clears the message 147 flag; the voltage, current and anchor fields are untouched.
     */
    public void reset_batteryStatus() {
        get_batteryStatus = false;
    }

    /**
     * Clears the message 65 flag; the channel values and min/max extremes are kept.
     */
    public void reset_channel() {
        get_channel = false;
    }

    public void reset_yaw_expo() {
        get_yaw_expo = false;
    }

    public void reset_yaw_rate_expo() {
        get_yaw_rate_expo = false;
    }

    public void reset_thr_mid_zone() {
        get_thr_mid_zone = false;
    }

    public void reset_tar_v_down_max() {
        get_tar_v_down_max = false;
    }

    public void reset_tar_v_up_max() {
        get_tar_v_up_max = false;
    }

    public void reset_rangefinder_gain() {
        get_rangefinder_gain = false;
    }

    public void reset_lean_angle_max() {
        get_lean_angle_max = false;
    }

    public void reset_accelz_max() {
        get_accelz_max = false;
    }

    public void reset_takeoff_alt() {
        get_takeoff_alt = false;
    }

    public void reset_spool_up_time() {
        get_spool_up_time = false;
    }

    public void reset_manual_thr_filt() {
        get_manual_thr_filt = false;
    }

    public void reset_hover_update_min() {
        get_hover_update_min = false;
    }

    public void reset_hover_update_max() {
        get_hover_update_max = false;
    }

    public void reset_vib_land() {
        get_vib_land = false;
    }

    public void reset_auto_land() {
        get_auto_land = false;
    }

    public void reset_lowbat_return() {
        get_lowbat_return = false;
    }

    public void reset_lowbat_land() {

        get_lowbat_land = false;

    }

    public void reset_poshold_velmax() {
        get_poshold_velmax = false;
    }

    public void reset_poshold_accelmax() {
        get_poshold_accelmax = false;
    }

    public void reset_mission_velmax() {
        get_mission_velmax = false;
    }

    public void reset_mission_accelmax() {
        get_mission_accelmax = false;
    }

    public void reset_alt_return() {
        get_alt_return = false;
    }

    public void reset_vol_ratio() {
        get_vol_ratio = false;
    }

    public void reset_current_ratio() {
        get_current_ratio = false;
    }


    public void reset_uwb_yaw() {
        get_uwb_yaw = false;
    }

    public void reset_uwb_tagid() {
        get_uwb_tagid = false;
    }

    public void reset_uwb_tag_total() {
        get_uwb_tag_total = false;
    }

    /**
     * Each anchor reset clears the flag of one anchor reply, 39 to 42, leaving its coordinates in
     * place.
     */
    public void reset_uwb_anchor01() {
        get_uwb_anchor01 = false;
    }

    public void reset_uwb_anchor02() {
        get_uwb_anchor02 = false;
    }

    public void reset_uwb_anchor03() {
        get_uwb_anchor03 = false;
    }

    public void reset_uwb_anchor04() {
        get_uwb_anchor04 = false;
    }

    public void reset_auto_takeoff() {
        get_auto_takeoff = false;
    }

    public void reset_landlock_alt() {
        get_landlock_alt = false;
    }

    public void reset_flowgain() {
        get_flowgain = false;
    }

    public void reset_gnssoffset() {
        get_gnssoffset = false;
    }

    /**
     * The bandrate flags come from replies 47 to 50, one reset each.
     */
    public void reset_bandrate1() {
        get_bandrate1 = false;
    }

    public void reset_bandrate2() {
        get_bandrate2 = false;
    }

    public void reset_bandrate3() {
        get_bandrate3 = false;
    }

    public void reset_bandrate4() {
        get_bandrate4 = false;
    }

    /**
     * Flags for the replies from 1001 up. The flag names differ in spelling from the method names:
     * reset_left_rev clears get_leftrev.
     */
    public void reset_left_rev() {
        get_leftrev = false;
    }

    public void reset_right_rev() {
        get_rightrev = false;
    }

    public void reset_breadth() {
        get_breadth = false;
    }

    public void reset_radius() {
        get_radius = false;
    }

    /**
     * Clears get_yawratemax, which reply 1006 sets.
     */
    public void reset_yawrate_max() {
        get_yawratemax = false;
    }

    /**
     * Clears get_rpmmax, which reply 1007 sets.
     */
    public void reset_rpm_max() {
        get_rpmmax = false;
    }

    public void reset_current_pos() {
        get_currentpos = false;
    }

    public void reset_current_neg() {
        get_currentneg = false;
    }

    /**
     * reset_rpm, reset_vel and reset_yawrate clear the flags of the five-value replies 1010, 1011
     * and 1012.
     */
    public void reset_rpm() {
        get_rpm = false;
    }

    public void reset_vel() {
        get_vel = false;
    }

    public void reset_yawrate() {
        get_yawrate = false;
    }

    /**
     * get_arm and get_disarm are reset separately, and a command 400 acknowledgement sets only one
     * of them.
     */
    public void reset_arm() {
        get_arm = false;
    }

    public void reset_disarm() {
        get_disarm = false;
    }

    /**
     * Clears the flag for a result-0 mission acknowledgement; ackMission keeps the last message.
     */
    public void reset_mission_ack() {
        get_mission_ack = false;
    }

    /**
     * Clears only the flag. mCout keeps bounding which mission items are stored.
     */
    public void reset_mcount() {
        get_mcount = false;
    }

    /**
     * Clears the arrival flag while itemReach keeps the last reached seq.
     */
    public void reset_item() {
        get_item = false;
    }

    /**
     * Clears the flag but not item_num_receive, which keeps counting.
     */
    public void reset_receive_item() {
        get_receive_item = false;
    }

    /**
     * The return, restart, take-off and land flags come from acknowledgements of commands 20, 300,
     * 22 and 21 with result 1.
     */
    public void reset_return_to_launch() {
        get_return_to_launch = false;
    }

    public void reset_restart_fly() {
        get_restart_fly = false;
    }

    public void reset_take_off() {
        get_take_off = false;
    }

    public void reset_land() {
        get_land = false;
    }

    public void reset_vel_max() {
        get_velmax = false;
    }


    public void reset_yaw_gain_p() {
        get_yaw_gain_p = false;
    }

    public void reset_veh_steering() {
        get_veh_steering = false;
    }

    public void reset_vel_pos_p() {
        get_vel_pos_p = false;
    }

    /**
     * The targetcom flags come from acknowledgements of commands 1, 2 and 3 with result 1.
     */
    public void reset_targetcom1() {
        get_targetcom1 = false;
    }

    public void reset_targetcom2() {
        get_targetcom2 = false;
    }

    public void reset_targetcom3() {
        get_targetcom3 = false;
    }

    /**
     * Clears sendBool, which this class itself never sets. The numbered versions below follow, one
     * per flag.
     */
    public void reset_sendBool() {
        sendBool = false;
    }

    public void reset_sendBool1() {
        sendBool1 = false;
    }

    public void reset_sendBool2() {
        sendBool2 = false;
    }

    public void reset_sendBool3() {
        sendBool3 = false;
    }

    public void reset_sendBool4() {
        sendBool4 = false;
    }

    public void reset_sendBool5() {
        sendBool5 = false;
    }

    public void reset_sendBool6() {
        sendBool6 = false;
    }

    public void reset_sendBool7() {
        sendBool7 = false;
    }

    public void reset_sendBool8() {
        sendBool8 = false;
    }

    public void reset_sendBool9() {
        sendBool9 = false;
    }

    public void reset_sendBool10() {
        sendBool10 = false;
    }

    public void reset_sendBool11() {
        sendBool11 = false;
    }

    public void reset_sendBool12() {
        sendBool12 = false;
    }

    public void reset_sendBool13() {
        sendBool13 = false;
    }

    public void reset_sendBool14() {
        sendBool14 = false;
    }

    public void reset_sendBool15() {
        sendBool15 = false;
    }

    public void reset_sendBool16() {
        sendBool16 = false;
    }

    public void reset_sendBool17() {
        sendBool17 = false;
    }

    public void reset_sendBool18() {
        sendBool18 = false;
    }

    public void reset_sendBool19() {
        sendBool19 = false;
    }

    public void reset_sendBool20() {
        sendBool20 = false;
    }

    public void reset_sendBool21() {
        sendBool21 = false;
    }

    public void reset_sendBool22() {
        sendBool22 = false;
    }

    public void reset_sendBool23() {
        sendBool23 = false;
    }

    public void reset_sendBool24() {
        sendBool24 = false;
    }

    public void reset_sendBool25() {
        sendBool25 = false;
    }

    public void reset_sendBool26() {
        sendBool26 = false;
    }

    public void reset_sendBool27() {
        sendBool27 = false;
    }

    public void reset_sendBool28() {
        sendBool28 = false;
    }

    public void reset_sendBool29() {
        sendBool29 = false;
    }

    public void reset_sendBool30() {
        sendBool30 = false;
    }

    public void reset_sendBool31() {
        sendBool31 = false;
    }

    public void reset_sendBool32() {
        sendBool32 = false;
    }

    public void reset_sendBool33() {
        sendBool33 = false;
    }

    public void reset_sendBool34() {
        sendBool34 = false;
    }

    public void reset_sendBool35() {
        sendBool35 = false;
    }

    public void reset_sendBool36() {
        sendBool36 = false;
    }

    public void reset_sendBool37() {
        sendBool37 = false;
    }

    public void reset_sendBool38() {
        sendBool38 = false;
    }

    public void reset_sendBool39() {
        sendBool39 = false;
    }

    public void reset_sendBool40() {
        sendBool40 = false;
    }

    public void reset_sendBool41() {
        sendBool41 = false;
    }

    public void reset_sendBool42() {
        sendBool42 = false;
    }

    public void reset_sendBool43() {
        sendBool43 = false;
    }

    /**
     * sendBool44 to sendBool49, declared on their own line, are reset here in numeric order.
     */
    public void reset_sendBool44() {
        sendBool44 = false;
    }

    public void reset_sendBool45() {
        sendBool45 = false;
    }

    public void reset_sendBool46() {
        sendBool46 = false;
    }

    public void reset_sendBool47() {
        sendBool47 = false;
    }

    public void reset_sendBool48() {
        sendBool48 = false;
    }

    public void reset_sendBool49() {
        sendBool49 = false;
    }

    /**
     * One reset each for sendBool1001 to sendBool1015.
     */
    public void reset_sendBool1001() {
        sendBool1001 = false;
    }

    public void reset_sendBool1002() {
        sendBool1002 = false;
    }

    public void reset_sendBool1003() {
        sendBool1003 = false;
    }

    public void reset_sendBool1004() {
        sendBool1004 = false;
    }

    public void reset_sendBool1005() {
        sendBool1005 = false;
    }

    public void reset_sendBool1006() {
        sendBool1006 = false;
    }

    public void reset_sendBool1007() {
        sendBool1007 = false;
    }

    public void reset_sendBool1008() {
        sendBool1008 = false;
    }

    public void reset_sendBool1009() {
        sendBool1009 = false;
    }

    public void reset_sendBool1010() {
        sendBool1010 = false;
    }

    public void reset_sendBool1011() {
        sendBool1011 = false;
    }

    public void reset_sendBool1012() {
        sendBool1012 = false;
    }

    public void reset_sendBool1013() {
        sendBool1013 = false;
    }

    public void reset_sendBool1014() {
        sendBool1014 = false;
    }

    public void reset_sendBool1015() {
        sendBool1015 = false;
    }

    /**
     * Returns the raw progress from command 241 with param1 1, not rounded; 0 before the first
     * report.
     */
    public float get_accel_value() {
        return accel_value;
    }

    /**
     * Returns the raw progress from command 241 with param1 2, not rounded.
     */
    public float get_mag_calibration_progress() {
        return mag_calibration_progress;
    }

    /**
     * Degrees from message 101, not the quaternion-derived roll_current.
     */
    public float get_roll() {
        return roll;
    }

    /**
     * Returns the checked yaw, which is 0 when the converted value was outside -360..360 or NaN.
     */
    public float get_yaw() {
        return yaw;
    }

    public float get_pitch() {
        return pitch;
    }

    /**
     * Returns 0 or 128, not 0 or 1.
     */
    public int get_armed() {
        return armed;
    }

    /**
     * The roll-rate getters return values from reply 4, rounded to four decimals; all five are 0
     * until the first reply.
     */
    public float get_roll_speed_p_value() {
        return roll_speed_p_value;
    }

    public float get_roll_speed_i_value() {
        return roll_speed_i_value;
    }

    public float get_roll_speed_d_value() {
        return roll_speed_d_value;
    }

    public float get_roll_speed_imax_value() {
        return roll_speed_imax_value;
    }

    public float get_roll_speed_filt_value() {
        return roll_speed_filt_value;
    }

    /**
     * The pitch-rate getters return values from reply 5.
     */
    public float get_pitch_speed_p_value() {
        return pitch_speed_p_value;
    }

    public float get_pitch_speed_i_value() {
        return pitch_speed_i_value;
    }

    public float get_pitch_speed_d_value() {
        return pitch_speed_d_value;
    }

    public float get_pitch_speed_imax_value() {
        return pitch_speed_imax_value;
    }

    public float get_pitch_speed_filt_value() {
        return pitch_speed_filt_value;
    }

    /**
     * The yaw-rate getters return values from reply 6.
     */
    public float get_yaw_speed_p_value() {
        return yaw_speed_p_value;
    }

    public float get_yaw_speed_i_value() {
        return yaw_speed_i_value;
    }

    public float get_yaw_speed_d_value() {
        return yaw_speed_d_value;
    }

    public float get_yaw_speed_imax_value() {
        return yaw_speed_imax_value;
    }

    public float get_yaw_speed_filt_value() {
        return yaw_speed_filt_value;
    }

    /**
     * These getters return the five values of reply 9.
     */
    public float get_xt_speed_p_value() {
        return xt_speed_p_value;
    }

    public float get_xt_speed_i_value() {
        return xt_speed_i_value;
    }

    public float get_xt_speed_d_value() {
        return xt_speed_d_value;
    }

    public float get_xt_speed_imax_value() {
        return xt_speed_imax_value;
    }

    public float get_xt_speed_filt_value() {
        return xt_speed_filt_value;
    }

    /**
     * These getters return values from reply 11, including param7 as hori_speed_filtd_value.
     */
    public float get_hori_speed_p_value() {
        return hori_speed_p_value;
    }

    public float get_hori_speed_i_value() {
        return hori_speed_i_value;
    }

    public float get_hori_speed_d_value() {
        return hori_speed_d_value;
    }

    public float get_hori_speed_filtd_value() {
        return hori_speed_filtd_value;
    }

    public float get_hori_speed_filt_value() {
        return hori_speed_filt_value;
    }

    public float get_hori_speed_imax_value() {
        return hori_speed_imax_value;
    }

    /**
     * Single-value getters for replies 1, 2, 3, 10, 8 and 7, in the order below.
     */
    public float get_edit_zw_roll_value() {
        return edit_zw_roll_value;
    }

    public float get_edit_zw_pitch_value() {
        return edit_zw_pitch_value;
    }

    public float get_edit_zw_yaw_value() {
        return edit_zw_yaw_value;
    }

    public float get_edit_hori_posi_value() {
        return edit_hori_posi_value;
    }

    public float get_edit_ver_speed_value() {
        return edit_ver_speed_value;
    }

    public float get_edit_xt_pid_value() {
        return edit_xt_pid_value;
    }

    /**
     * The isGet_* methods read arrival flags without clearing them; the matching reset_* method
     * consumes an arrival. This one is true after command 241 reports progress with param1 1.
     */
    public boolean isGet_accel() {
        return get_accel;
    }

    /**
     * True only after a command 241 acknowledgement with result 1.
     */
    public boolean isGet_ack() {
        return get_ack;
    }

    /**
     * Set by message 101, not by quaternion message 31.
     */
    public boolean isGet_attitude() {
        return get_attitude;
    }

    /**
     * Set by battery message 147.
     */
    public boolean isGet_batteryStatus() {
        return get_batteryStatus;
    }

    /**
     * Set by channel message 65.
     */
    public boolean isGet_channel() {
        return get_channel;
    }

    /**
     * Set by message 33.
     */
    public boolean isGet_gpi() {
        return get_gpi;
    }

    /**
     * Set by heartbeat message 0.
     */
    public boolean isGet_heartbeat() {
        return get_heartbeat;
    }

    public boolean isGet_horiPosi() {
        return get_horiPosi;
    }

    public boolean isGet_horiSpeed() {
        return get_horiSpeed;
    }

    /**
     * Set by command 241 with param1 2.
     */
    public boolean isGet_mag() {
        return get_mag;
    }

    public boolean isGet_pitchSpeed() {
        return get_pitchSpeed;
    }

    /**
     * The rate-set flags come from replies 4, 5, 6 and 9; the single-gain flags come from replies
     * 1, 2, 3, 7, 8 and 10.
     */
    public boolean isGet_rollSpeed() {
        return get_rollSpeed;
    }

    public boolean isGet_verSpeed() {
        return get_verSpeed;
    }

    public boolean isGet_xtPid() {
        return get_xtPid;
    }

    public boolean isGet_xtSpeed() {
        return get_xtSpeed;
    }

    public boolean isGet_yawSpeed() {
        return get_yawSpeed;
    }

    public boolean isGet_zwPitch() {
        return get_zwPitch;
    }

    public boolean isGet_zwRoll() {
        return get_zwRoll;
    }

    public boolean isGet_zwYaw() {
        return get_zwYaw;
    }

}
