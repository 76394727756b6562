/*
 * Runs a carrier balance query by SMS and turns the replies into stored values and UI broadcasts.
 * check() builds one shared static Job for a SIM and starts two threads. A work thread sends the
 * query commands one at a time, and a monitor thread polls the Job for the values each command
 * should yield. The two threads hand control back and forth through a shared lock.
 * processIncomingSms() fills the Job from each reply, and the monitor then reports through
 * postVolumeCheck() or postPointCheck() and clears the Job so another check can start.
 */
package com.valvalio.android.sjb;

import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;
import android.content.Context;
import android.content.Intent;

import unnamed.LogSmsItem;
import com.valvalio.data.SIMCardInfo;
import unnamed.AppPreferences;
import com.valvalio.data.UserConfig;
import com.valvalio.db.NetDB;
import unnamed.LogUtils;
import com.valvalio.nettraffic.NetTrafficUtils;
import com.valvalio.parse.RegexpParseTools;
import com.valvalio.parse.bean.CheckValueBean;
import com.valvalio.tools.utils.TimeUtil;
import unnamed.CarrierUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton; all query state lives in the static job, so one query runs at a time
 * across every caller, whatever SIM or area they ask for.
 */
public class SmsChecker {
    ///////////////////////////////////////////////
    // private consts 
    ///////////////////////////////////////////////
    private static final String TAG = "com.valvalio.android.sjb";
    
    ///////////////////////////////////////////////
    // public consts 
    ///////////////////////////////////////////////
    public static final int TYPE_VOLUME_CHECKING = 0; //flow check
    /**
     * Both type constants are matched against Job.templateType to pick the SMS label, the reply
     * parse mode and the reporting path; any other value gets a generic label and no reporting
     * step.
     */
    public static final int TYPE_POINT_CHECKING = 1; //point check

    ///////////////////////////////////////////////
    // fields 
    ///////////////////////////////////////////////
    private static SmsChecker checker = null;
    /**
     * Non-null while a query is in progress; check() refuses to start another until the monitor
     * thread sets this back to null at its end.
     */
    private static Job job = null; //TODO 这里是不是单例不好?(有可能同时,不同的卡会被请求)
    /**
     * Shared monitor for the handshake: the work thread waits on it between commands, and the
     * monitor thread notifies it once it has judged a reply.
     */
    private static Object lock = new Object();
    /**
     * Sentinels marking a value as not yet received. The monitor and the monitor's finishing code
     * compare them with ==, which on boxed Float/Integer is an identity test: a field counts as
     * missing only while it still holds this exact object, so any assignment from a parsed reply,
     * even null, counts as received.
     */
    private static final Float INVALID_FLOAT_VALUE = -10000000.0f;
    private static final Integer INVALID_INTEGER_VALUE = -9999999;
    /**
     * Cleared by the monitor thread when a reply times out or never arrives; the work thread reads
     * it after each wakeup and stops sending further commands.
     */
    private boolean keepWork = true;
    
    /**
     * Taken from the first getInstance() call only; later calls with a different Context still use
     * this one.
     */
    private Context context = null;
    ///////////////////////////////////////////////
    // private inner classes 
    ///////////////////////////////////////////////
    private class Job {
        public int simId = 0;
        public int templateType = 0;
        /**
         * Written by the work thread just before each send and read by processIncomingSms() and
         * the monitor as the key into templates and validValues, so a reply is always parsed
         * against the most recently sent command.
         */
        public String currentCommand = null;
        
        /**
         * Last reply text received; logged to the database on a failed volume check, and still
         * null if no reply arrived.
         */
        public String sms = null;
        /**
         * Index-aligned with commands: the i-th command goes to the i-th number, so both lists
         * must be the same length or the work thread's get(i) throws.
         */
        public List<String> targetNumbers = null;
        public List<String> commands = null;
        /**
         * Keyed by command text: templates gives the template id whose regex parses that command's
         * reply, and validValues gives a string of letters naming the results expected, where S is
         * total, U is used, L is unused and P is points.
         */
        public Map<String, String> templates = null;
        public Map<String, String> validValues = null;

        /**
         * All results start at the sentinels and are overwritten by processIncomingSms(); the
         * monitor watches for them to change.
         */
        public Float totalAmount = INVALID_FLOAT_VALUE;
        public Float usedAmount = INVALID_FLOAT_VALUE;
        public Float unusedAmount = INVALID_FLOAT_VALUE;
        public Integer point = INVALID_INTEGER_VALUE;
    }   //inner class Job

	///////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////
    public static synchronized SmsChecker getInstance(Context context) {
        // Lazily created under the class lock, so concurrent first calls still produce a single
        // instance.
        if (null == SmsChecker.checker) {
            SmsChecker.checker = new SmsChecker(context);
        }
        return SmsChecker.checker;
    }   //getInstance()

    /**
     * Returns 0 once both threads are started, -1 if starting them threw, and -2 if an earlier
     * query is still running; the query result itself arrives later through the broadcasts sent by
     * the post methods.
     */
    public int check(String areaId, String band, int templateType, int simId) {
        LogUtils.debug(
            TAG
            , String.format(
                "check(areaId=%s, band=%s, type=%d, simId=%d)"
                , areaId
                , band
                , templateType
                , simId
        ));
        int result = 0;
        //先构建sms命今查询数据
        if (null == SmsChecker.job) {
            SmsTemplateStore smsTemplate = SmsTemplateStore.getInstance();
            SmsChecker.job = new Job();
            SmsChecker.job.simId = simId;
            SmsChecker.job.templateType = templateType;
            // All four lookups use the same areaId, band and templateType, so commands, numbers,
            // templates and expected values describe one query plan.
            SmsChecker.job.commands = 
                smsTemplate.getSmsCommand(areaId, band, templateType);
            SmsChecker.job.targetNumbers = 
                smsTemplate.getTargetNumber(areaId, band, templateType);
            SmsChecker.job.templates = 
                smsTemplate.getSmsTemplates(areaId, band, templateType);
            SmsChecker.job.validValues = 
                smsTemplate.getValidValues(areaId, band, templateType);
            LogUtils.debug(TAG, String.format(
                "job created:"));
            LogUtils.debug(TAG, String.format(
                "targetNumbers=%s[%d]"
                , SmsChecker.job.targetNumbers.toString()
                , SmsChecker.job.targetNumbers.size()
            ));
            LogUtils.debug(TAG, String.format(
                "commands=%s[%d]"
                , SmsChecker.job.commands.toString()
                , SmsChecker.job.commands.size()
            ));
            LogUtils.debug(TAG, String.format(
                "templates=%s[%d]"
                , SmsChecker.job.templates.toString()
                , SmsChecker.job.templates.size()
            ));
            LogUtils.debug(TAG, String.format(
                "validValues=%s[%d]"
                , SmsChecker.job.validValues.toString()
                , SmsChecker.job.validValues.size()
            ));
            //开线程发送查询请求,但请求的顺序还得按这里的来
            keepWork = true; //恢复工作
            // keepWork is reset just above this so that a stop requested during a previous query
            // does not end the new one at its first wakeup.
            try {
                LogUtils.debug(TAG, String.format("starting work thread....."));
                (new Thread() {
                    ////////////////////////////////////////////
                    // @{ override methods
                    @Override
                    public void run() {
                        try {
                            // Sends each command in order; for three commands the pattern is send,
                            // wait, send, wait, send, with no wait after the last one because no
                            // later command needs the go-ahead.
                            for (int i = 0; i < SmsChecker.job.commands.size(); ++i) {
                                final String command = SmsChecker.job.currentCommand
                                    = SmsChecker.job.commands.get(i);
                                final String targetNumber = SmsChecker.job.targetNumbers.get(i);
                                LogUtils.debug(
                                    TAG
                                    , String.format(
                                        "work thread >> check use command=%s, targetNumber=%s"
                                        , command
                                        , targetNumber
                                ));
                                // A nonzero send result ends the sequence before any wait.
                                if (SmsChecker.this.sendCheckSms(
                                    command
                                    , targetNumber
                                    , SmsChecker.job.templateType
                                    , SmsChecker.job.simId
                                ) != 0) {
                                    break;
                                }

                                LogUtils.debug(TAG,
                                    String.format(
                                            "work thread >> command %s sent"
                                            , command
                                    ));

                                // Blocks until the monitor has either seen the expected values for
                                // this command or given up; this keeps at most one command's reply
                                // outstanding, so currentCommand always names the reply being
                                // parsed.
                                if (i < (SmsChecker.job.commands.size() - 1)) {
                                    LogUtils.debug(TAG, String.format("work thread >> wait"));
                                    synchronized (SmsChecker.lock) {
                                        try {
                                            SmsChecker.lock.wait();
                                        } catch (Exception e) {
                                            LogUtils.printThrowable(e);
                                            break;
                                        }
                                    }   //synchroized
                                    LogUtils.debug(TAG, String.format("work thread >> wakeup"));
                                    // Woken either to continue or because the monitor timed out;
                                    // only keepWork tells the two cases apart.
                                    if (true != SmsChecker.this.keepWork) { 
                                        //被要求停止工作了
                                        LogUtils.debug(
                                            TAG
                                            , String.format("work thread >> stop abnormally")
                                        );
                                        break; 
                                    }
                                }
                            }   //for
                        } catch (Exception e) {
                            LogUtils.printThrowable(e);
                        }
                        LogUtils.debug(TAG, String.format("work thread >> end"));
                    }   //run()
                    // @}
                    ////////////////////////////////////////////
                }).start();
                // After this the caller's thread pauses one second so the work thread can set
                // currentCommand and send the first command before the monitor starts polling for
                // its reply.
                LogUtils.debug(TAG, String.format("work thread started"));
                //让work thread先工作
                Thread.sleep(1000);
                LogUtils.debug(TAG, String.format("starting monitor thread....."));
                (new Thread() {
                    ////////////////////////////////////////////
                    // @{ override methods
                    @Override
                    public void run() {
                        // ready holds the verdict for the most recent command examined, so after
                        // the loop it reflects only the last command reached, not all of them.
                        boolean ready = false;
                        try {
                            for (int i = 0; i < SmsChecker.job.commands.size(); ++i) {
                                // Looks up expected letters by the i-th command text, which
                                // matches the command the work thread sent for the same index
                                // because both loops advance one step per handshake.
                                final String validValue = SmsChecker.job.validValues
                                    .get(SmsChecker.job.commands.get(i));
                                LogUtils.debug(
                                    TAG
                                    , String.format(
                                        "monitor thread >> check %s for %s"
                                        , SmsChecker.job.currentCommand
                                        , validValue
                                ));
                                // Polls once a second for up to 180 seconds; a reply must be
                                // parsed within about three minutes or the command counts as
                                // failed.
                                ready = false;
                                for (int j = 180; j > 0; --j) {
                                    LogUtils.debug(TAG, String.format("monitor thread >> sleep"));
                                    this.sleep(1000);
                                    LogUtils.debug(TAG, String.format("monitor thread >> wakeup"));
                                    //这里加检查
                                    if (validValue == null) {
                                        //没有需要检查的值,不再等待(结果按未就绪处理)
                                        break;
                                    }
                                    // A null expectation exits at once with ready false. With
                                    // several commands, P is never checked, so a multi-command
                                    // plan can complete only on S, U and L; a single-command plan
                                    // also waits for the point value.
                                    if (1 < SmsChecker.job.commands.size()) {
                                        if (
                                            ((true == validValue.contains("S")) 
                                            && (SmsChecker.INVALID_FLOAT_VALUE == SmsChecker.job.totalAmount))
                                            || ((true == validValue.contains("U")) 
                                            && (SmsChecker.INVALID_FLOAT_VALUE == SmsChecker.job.usedAmount))
                                            || ((true == validValue.contains("L"))
                                            && (SmsChecker.INVALID_FLOAT_VALUE == SmsChecker.job.unusedAmount))
                                        ) {
                                            // A field named in validValue that still holds its
                                            // sentinel means the reply has not been parsed yet, so
                                            // polling continues; for example, with validValue
                                            // "SU", the wait ends only after both totalAmount and
                                            // usedAmount have been reassigned.
                                            continue;
                                        } else {
                                            ready = true;
                                            break; //没问题
                                        }
                                    } else {
                                        if (
                                            ((true == validValue.contains("S")) 
                                            && (SmsChecker.INVALID_FLOAT_VALUE 
                                                == SmsChecker.job.totalAmount))
                                            || ((true == validValue.contains("U")) 
                                            && (SmsChecker.INVALID_FLOAT_VALUE 
                                                == SmsChecker.job.usedAmount))
                                            || (
                                                (true == validValue.contains("L"))
                                                && (SmsChecker.INVALID_FLOAT_VALUE 
                                                    == SmsChecker.job.unusedAmount)
                                            )
                                            || (
                                                (true == validValue.contains("P"))
                                                && (SmsChecker.INVALID_INTEGER_VALUE 
                                                    == SmsChecker.job.point)
                                            )
                                        ) {
                                            continue;
                                        } else {
                                            ready = true;
                                            break; //没问题
                                        }
                                    }
                                }   //for
                                LogUtils.debug(TAG, String.format(
                                    "monitor thread >> %s[%s] checking finished [%s]"
                                    , ((null != validValue) ? validValue : "null")
                                    , SmsChecker.job.currentCommand
                                    , ready));
                                // A timeout or missing expectation stops the work thread before it
                                // sends the next command; the notify below is still issued so the
                                // waiting thread wakes up and sees the flag.
                                if (true != ready) {
                                    //超时了或有没有检查到数据的
                                    SmsChecker.this.keepWork = false; 	//叫work thread别干了
                                }
                                LogUtils.debug(TAG, String.format("monitor thread >> notifying work thread"));
                                // notify wakes only a thread that is already waiting on lock;
                                // without it the work thread would block forever between commands.
                                synchronized (SmsChecker.lock) {
                                    try {
                                        SmsChecker.lock.notify();
                                    } catch (Exception e) {
                                        LogUtils.printThrowable(e);
                                    }
                                }   //synchronized
                                LogUtils.debug(TAG, String.format("monitor thread >> notified"));
                                // After a failure no further commands are judged; the loop ends
                                // and reporting runs with ready false.
                                if (true != SmsChecker.this.keepWork) {
                                    //被要求停止工作了
                                    break;
                                }
                            }   //for(i)
                            //循环到这里,所有的结果都检查完了,但有可能被中途break出来
                        } catch (Exception e) {
                            LogUtils.printThrowable(e);
                        } finally {
							// 唤醒可能还在等待的work thread
                            synchronized (SmsChecker.lock) {
                                try {
                                    // Extra notify on every exit path, including exceptions, so
                                    // the work thread never stays parked on the lock after the
                                    // monitor has finished.
                                    SmsChecker.lock.notify();
                                } catch (Exception e) {
                                    LogUtils.printThrowable(e);
                                }
                            }   //synchronized
                        }
                        //根据请求结果判断要不要显示更新界面
                        try {
                            // Volume results go to postVolumeCheck() with a mode chosen below;
                            // point results go to postPointCheck() with a success flag.
                            if (SmsChecker.job.templateType == SmsChecker.TYPE_VOLUME_CHECKING) {
                                // Stays -1 unless ready and at least one amount is known, which
                                // sends postVolumeCheck() down its failure-logging branch.
                                int update_mode = -1;   //表示没更新(PS有可能query全部失败,保持允许调用postVolumeCheck去处理失败数据)
                                if (true == ready) {
                                    LogUtils.debug(
                                        TAG
                                        , String.format(
                                        "monitor thread >> all value ready[%s], s=%.2f, u=%.2f, l=%.2f"
                                        , ready
                                        , SmsChecker.job.totalAmount
                                        , SmsChecker.job.usedAmount
                                        , SmsChecker.job.unusedAmount
                                    ));
                                    // Sentinels are turned into null so that
                                    // genVolumeCheckResult() and the mode choice only need null
                                    // checks from here on.
                                    if (SmsChecker.job.totalAmount == SmsChecker.INVALID_FLOAT_VALUE) {
                                        SmsChecker.job.totalAmount = null;
                                    }
                                    if (SmsChecker.job.usedAmount == SmsChecker.INVALID_FLOAT_VALUE) {
                                        SmsChecker.job.usedAmount = null;
                                    }
                                    if (SmsChecker.job.unusedAmount == SmsChecker.INVALID_FLOAT_VALUE) {
                                        SmsChecker.job.unusedAmount = null;
                                    }
                                    // All three unknown means the replies matched but yielded
                                    // nothing, which is reported the same as a timeout.
                                    if ((SmsChecker.job.totalAmount == null)
                                        && (SmsChecker.job.usedAmount == null)
                                        && (SmsChecker.job.unusedAmount == null)
                                    ) {
                                        LogUtils.debug(
                                            TAG
                                            , String.format(
                                                "monitor thread >> all check finished[false]"
                                        ));
                                    } else {
                                        //补全检查结果
                                        SmsChecker.this.genVolumeCheckResult();
                                        LogUtils.debug(
                                            TAG
                                            , String.format(
                                                "monitor thread >> post check value: "
                                                + "s=%.2f, u=%.2f, l=%.2f"
                                                , SmsChecker.job.totalAmount
                                                , SmsChecker.job.usedAmount
                                                , SmsChecker.job.unusedAmount
                                        ));
                                        //确定更新显示模式
                                        update_mode = 1;
                                        // Mode 1 is the default once any value exists. Mode 2
                                        // means only used is known and mode 3 means only unused is
                                        // known, both after derivation; for example, total null,
                                        // used 120 and unused null is left unchanged by
                                        // genVolumeCheckResult() and gives mode 2.
                                        if ((SmsChecker.job.totalAmount == null)
                                            && (SmsChecker.job.usedAmount != null)
                                            && (SmsChecker.job.unusedAmount == null)) {
                                            update_mode = 2;
                                        } else if ((SmsChecker.job.totalAmount == null)
                                            && (SmsChecker.job.usedAmount == null)
                                            && (SmsChecker.job.unusedAmount != null)) {
                                            update_mode = 3;
                                        }
                                        LogUtils.debug(TAG, "monitor thread >> all check finished[true]");
                                    }
                                } else {
                                    LogUtils.debug(
                                        TAG
                                        , String.format(
                                            "monitor thread >> all value ready[%s]"
                                            , ready));
                                }
                                SmsChecker.this.postVolumeCheck(update_mode);
                            } else if (1 == SmsChecker.job.templateType) {
                                // Success requires a point value that is non-null and is no longer
                                // the sentinel object.
                                SmsChecker.this.postPointCheck((SmsChecker.job.point != null)
                                    && (SmsChecker.job.point != SmsChecker.INVALID_INTEGER_VALUE));
                            }
                        } catch (Exception e) {
                            // Whether or not reporting throws, the finally block clears the shared
                            // job, which is what lets the next check() start instead of returning
                            // -2.
                            LogUtils.printThrowable(e);
                        } finally {
							// 最后把遗留的工作做了
                            SmsChecker.job = null;
                        }
                        LogUtils.debug(TAG, "monitor thread >> end");
                    }   //run()
                    // @}
                    ////////////////////////////////////////////
                }).start();
                LogUtils.debug(TAG, "monitor thread started");
            } catch (Exception e) {
                LogUtils.printThrowable(e);
                // Only exceptions from starting the threads or from the one-second sleep reach
                // here; the job created above stays set in that case.
                result = -1;
            }
        } else {
            // The previous job is left untouched; its threads keep running.
            result = -2;  //上一个任务未完成 
        }
        LogUtils.debug(
            TAG
            , String.format(
                "check()=%d"
                , result
        ));
        return result;
    }   //check()
    
    /**
     * Chooses the label passed to CarrierUtil.sendSms by check type, then sends the command to the
     * target number on the given SIM.
     */
    private int sendCheckSms(
        final String command
        , final String targetNumber
        , final int templateType
        , final int simId
    ) {
        int result = 0;
        // Label defaults to a generic one for template types other than the two known constants.
        String showMsg = "免费短信";
        if (templateType == SmsChecker.TYPE_POINT_CHECKING) {
            showMsg = "免费查询积分短信";
        } else if (templateType == SmsChecker.TYPE_VOLUME_CHECKING) {
            showMsg = "免费查询流量短信";
        }
        // The true argument and the label are passed through to CarrierUtil.sendSms as given; the
        // send runs on the given SIM, not the current one.
        CarrierUtil.sendSms(context, targetNumber, command, true, showMsg, simId);
        return result;
    }   //sendCheckSms()
    
    public void processIncomingSms(String sms) {
        LogUtils.debug(TAG, String.format("processIncomingSms(sms=%s)", sms));
        try {
            // Replies arriving while no query runs, or empty replies, are ignored, so a stray SMS
            // between queries changes nothing.
            if ((null != SmsChecker.job) && (null != sms) && (sms.length() > 0)) {
                //保存回信装入任务缓存
                SmsChecker.job.sms = sms;
                //分析回信
                final String templateId = SmsChecker.job.templates.get(SmsChecker.job.currentCommand);
                // Both lookups use currentCommand, so a reply is always attributed to the command
                // most recently sent by the work thread.
                final String validValue = SmsChecker.job.validValues.get(SmsChecker.job.currentCommand);
                LogUtils.debug(
                    TAG
                    , String.format(
                        "processIncomingSms(): use templateId[%s] parse sms for %s"
                        , ((null != templateId) ? templateId : "null")
                        , ((null != validValue) ? validValue : "null")
                ));
                SmsTemplateStore smsTemplate = SmsTemplateStore.getInstance();
                // The template id picks a regex from the template store, and RegexpParseTools
                // parses the reply with it in the job's mode (volume or point) into one bean of
                // candidate values.
                final String regex = smsTemplate.getRegex(templateId);
                LogUtils.debug(TAG, "=====================");
                LogUtils.debug(TAG, ((null != regex) ? regex : "null"));
                LogUtils.debug(TAG, "=====================");
                CheckValueBean volumeBean = RegexpParseTools.parse(SmsChecker.job.templateType, regex, sms);
                //保存结果值
                if (true == validValue.contains("S")) {
                    // Only the fields named in validValue are copied, so a reply to a command
                    // expecting "U" cannot overwrite a total taken from an earlier reply. Each
                    // assignment replaces the sentinel, which is what the monitor thread is
                    // waiting for, even when the bean yields null.
                    SmsChecker.job.totalAmount = volumeBean.getTotalAmount();
                    LogUtils.debug(
                        TAG
                        , String.format(
                            "processIncomingSms(): totalAmount=%.2f"
                            , (SmsChecker.job.totalAmount != null) 
                                ? SmsChecker.job.totalAmount : -1.0f
                    ));
                }
                if (true == validValue.contains("U")) {
                    SmsChecker.job.usedAmount = volumeBean.getUsedAmount();
                    LogUtils.debug(
                        TAG
                        , String.format(
                            "processIncomingSms(): usedAmount=%.2f"
                            , (SmsChecker.job.usedAmount != null) 
                                ? SmsChecker.job.usedAmount : -1.0f
                    ));
                }
                if (true == validValue.contains("L")) {
                    SmsChecker.job.unusedAmount = volumeBean.getUnusedAmount();
                    LogUtils.debug(
                        TAG
                        , String.format(
                            "processIncomingSms(): unusedAmount=%.2f"
                            , (SmsChecker.job.unusedAmount != null) 
                                ? SmsChecker.job.unusedAmount : -1.0f
                    ));
                }
                if (true == validValue.contains("P")) {
                    SmsChecker.job.point = volumeBean.getPoint();
                    LogUtils.debug(
                        TAG
                        , String.format(
                            "processIncomingSms(): point=%d"
                            , (SmsChecker.job.point != null) 
                                ? SmsChecker.job.point : -1
                    ));
                }
            }
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }
        LogUtils.debug(TAG, String.format("processIncomingSms()"));
    }   //processIncomingSms()
    
    /**
     * Fills in at most one missing amount from the other two, testing total, then used, then
     * unused, and only the first null one in that order is considered. For example, total null,
     * used 120 and unused 380 gives total 500; total 500, used null and unused 380 gives used 120;
     * total 500, used 120 and unused null gives unused 380.
     */
    private void genVolumeCheckResult() {
        try {
            //补全检查结果
            if (SmsChecker.job.totalAmount == null) {
                // Total is derived only when unused is strictly positive; used 120 with unused 0
                // leaves total null.
                if ((null != SmsChecker.job.usedAmount) 
                    && (null != SmsChecker.job.unusedAmount)
                    && 0.0f < SmsChecker.job.unusedAmount
                ) {
                    SmsChecker.job.totalAmount = SmsChecker.job.usedAmount 
                        + SmsChecker.job.unusedAmount;
                }
            } else if (SmsChecker.job.usedAmount == null) {
                if ((null != SmsChecker.job.totalAmount) 
                    && (null != SmsChecker.job.unusedAmount)
                ) {
                    SmsChecker.job.usedAmount = SmsChecker.job.totalAmount 
                        - SmsChecker.job.unusedAmount;
                }
            } else if (SmsChecker.job.unusedAmount == null && 
                null != SmsChecker.job.totalAmount && null != SmsChecker.job.usedAmount) {
                // Reached only when total and used are both non-null, so neither subtraction above
                // it can unbox a null.
                SmsChecker.job.unusedAmount = SmsChecker.job.totalAmount - SmsChecker.job.usedAmount;
            }
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }
    }   //genVolumeCheckResult()
    
    /**
     * Acts on the mode chosen by the monitor: 1 stores and notifies, -1 logs the failed reply and
     * notifies, 2 and 3 notify with a single value, and any other mode does nothing.
     */
    private void postVolumeCheck(int update_mode) {
        LogUtils.debug(
            TAG
            , String.format(
                "postVolumeCheck(update_mode=%d, total=%.2f, used=%.2f, unused=%.2f)",
                //，需要按照update_mode的值生成不同的显示、存储
                update_mode
                , SmsChecker.job.totalAmount
                , SmsChecker.job.usedAmount
                , SmsChecker.job.unusedAmount
        ));
        AppPreferences sharedPrefrenceDataRegulate = AppPreferences.getInstance(context);
        // Mode 1 stores amounts per SIM of the job, not per current SIM, so a query on the second
        // card still updates that card's figures.
        if (1 == update_mode) {
            //正常情况
            //1.需要存起来
            NetTrafficUtils.NetTrafficSharePrefereces prefereces = NetTrafficUtils.NetTrafficSharePrefereces
                .getPrefereces(context);
            if (SmsChecker.job.totalAmount != null) {
                // Amounts are truncated toward zero when stored; used 120.75 is saved as 120. The
                // update time is stamped only when used is stored.
                prefereces.putTrafficTotalThisMonth(
                    (long)((float)(SmsChecker.job.totalAmount))
                    , SmsChecker.job.simId
                );
            }
            if (SmsChecker.job.usedAmount != null) {
                prefereces.putTrafficSumTotalThisMonth(
                    (long)((float)(SmsChecker.job.usedAmount))
                    , SmsChecker.job.simId
                );
                sharedPrefrenceDataRegulate.setGPRS_UPDATE_TIME(TimeUtil.getCurrentTime());
            }
            //2.显示出来,作为通知栏显示---只有在发送短信的那张卡是当前卡的情况下发送消息，否则不做任何处理
    		int simId = UserConfig.getInstance(context).getCurrentSim();
    		
            // Broadcasts are sent only when the queried SIM is the one currently selected; results
            // for the other card are stored silently.
            if (SmsChecker.job.simId == simId) {
                Intent intentt = new Intent();
                intentt.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
                intentt.putExtra("SMS_UPDATEUI_MODE", update_mode);
                context.sendBroadcast(intentt);
            }
        } else if (-1 == update_mode) {
            //退流失败
            //1.存起来
            LogSmsItem item  = new LogSmsItem();
            // The log entry records the command text, brand, operator and province held in
            // preferences at the time of failure, plus the raw reply if one arrived.
            item.setBusinessBrand(sharedPrefrenceDataRegulate.getCurrentPinpai());
            item.setCommand(sharedPrefrenceDataRegulate.getSmsText());
            item.setDate(TimeUtil.getDateTimeByMillisecond("" + System.currentTimeMillis()));
            item.setOperators(sharedPrefrenceDataRegulate.getCurrentYunyinshang());
            // The IMSI array is indexed by the job's simId to look up the province for that card.
            String imsi = SIMCardInfo.getInstance(context).imsi[job.simId];  
            item.setProvinceCode(sharedPrefrenceDataRegulate.getCurrentProvince(imsi));
            item.setSms(SmsChecker.job.sms);
            NetDB db_net  = NetDB.getInstance(context);
            db_net.updateLogSms(item);
            //2.显示出来,作为通知栏显示
    		int simId = UserConfig.getInstance(context).getCurrentSim();
            
            if (SmsChecker.job.simId == simId) {
                Intent intentt = new Intent();
                intentt.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
                intentt.putExtra("SMS_UPDATEUI_MODE", update_mode);
                context.sendBroadcast(intentt);
            }
        } else if (3 == update_mode) {
            //正常情况,只显示剩余测量值
    		int simId = UserConfig.getInstance(context).getCurrentSim();
            
            // Modes 3 and 2 use a different action from modes 1 and -1 and carry the one known
            // amount, unused for mode 3 and used for mode 2, as a Float extra that may be read
            // alongside the mode.
            if (SmsChecker.job.simId == simId) {
                Intent intentt = new Intent(); 
                intentt.setAction("com.smack.sjb.show_notification_updateui.fail");
                intentt.putExtra("SMS_UPDATEUI_MODE", update_mode);
                intentt.putExtra("SMS_UPDATEUI_VALUE", SmsChecker.job.unusedAmount);
                context.sendBroadcast(intentt);
            }
        } else if (2 == update_mode) {
            //正常情况,只显示已用测量值
    		int simId = UserConfig.getInstance(context).getCurrentSim();
            
            if (SmsChecker.job.simId == simId) {
                Intent intentt = new Intent();
                intentt.setAction("com.smack.sjb.show_notification_updateui.fail");
                intentt.putExtra("SMS_UPDATEUI_MODE", update_mode);
                intentt.putExtra("SMS_UPDATEUI_VALUE", SmsChecker.job.usedAmount);
                context.sendBroadcast(intentt);
            }
        }
    }   //postVolumeCheck()

    /**
     * Does nothing, neither saving nor broadcasting, unless the queried SIM is the current one.
     */
    private void postPointCheck(boolean checkOk) {
    	UserConfig userConfig = UserConfig.getInstance(context);
        int simId = userConfig.getCurrentSim();
        
        if (SmsChecker.job.simId == simId) {
        	//1.存起来
        	if (null != job.point && job.point >= 0) {
        		long currentTimeMills = System.currentTimeMillis();
    			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    			String currentDate = df.format(new Date(currentTimeMills));
        		userConfig.saveIntegralValueInfo(String.valueOf(job.point));
        		userConfig.saveIntegralDateInfo(currentDate);
        	}
            
            Intent intent = new Intent();
            intent.setAction("com.sjb.action.Bolton_Integral_Broadcast");
            // The extra carries checkOk itself, so true means a point value was parsed.
            intent.putExtra("Bolton_Integral_Update_Error", checkOk);
            context.sendBroadcast(intent);
        }
    }   //postPointCheck()

    ///////////////////////////////////////////////
	// @ {constructor
    ///////////////////////////////////////////////
    private SmsChecker(Context context) {
        // Private so instances come only from getInstance().
        this.context = context;
    }
	// @ }
}
