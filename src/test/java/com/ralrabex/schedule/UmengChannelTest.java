/*
 * Robolectric tests of the umeng method channel that MainActivity exposes to Dart. Each test sends
 * a call through the engine's DartExecutor, waits for the PushAgent's background work and then the
 * main looper, and checks three things: the RecordingResult answer, the events sent back to Dart,
 * and the state the SDK classes record. Those classes keep static state, so setup resets it before
 * building the activity. The tests cover initialization and privacy consent, push registration
 * with vendor channels, aliases, analytics, the badge, the push switch, and delivery of pushed
 * messages.
 */
package com.ralrabex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;


import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testing.RecordingResult;

@RunWith(RobolectricTestRunner.class)
public class UmengChannelTest {
    private static final String UMENG = "com.ralrabex.schedule/umeng";
    private MainActivity activity;
    private DartExecutor dart;
    private PushAgent agent;

    @Before
    public void start() {
        // The stand-in SDK keeps process-wide state, as the SDK does; each test starts a new process.
        ReflectionHelpers.setStaticField(PushAgent.class, "instance", null);
        UMConfigure.appKey = null;
        UMConfigure.channel = null;
        UMConfigure.pushSecret = null;
        UMConfigure.initialized = false;
        UMConfigure.preInitialized = false;
        UMConfigure.policyGranted = false;
        MobclickAgent.events.clear();
        MiPushRegistar.registrations.clear();
        MeizuRegister.registrations.clear();
        OppoRegister.registrations.clear();
        // Honor keeps a registration counter rather than a list like the other vendors.
        HonorRegister.registrations.set(0);
        // The activity is built only after the reset, so whatever its setup does to the SDK
        // classes starts from cleared state; the agent fetched next comes from the same cleared
        // singleton field.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        agent = PushAgent.getInstance(activity);
    }

    /**
     * Sends one call, then drains the agent's worker before the main looper. SDK callbacks on the
     * worker can post the answer and the Dart events to the main thread, so idling the looper
     * first could leave them still queued when the result is read.
     */
    private RecordingResult call(String method, Object arguments) throws Exception {
        RecordingResult result = new RecordingResult();
        dart.invokeMethod(UMENG, method, arguments, result);
        agent.awaitIdle();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Flattens what the Java side sent to Dart into "method arguments" strings, in send order, so
     * the assertions compare plain lists.
     */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (DartExecutor.Sent sent : dart.sent) {
            events.add(sent.method + " " + sent.arguments);
        }
        return events;
    }

    @Test
    public void registerPushAnswersAfterTheSdkAndEmitsTheToken() throws Exception {
        // Vendor keys come from the manifest meta-data. Here only Xiaomi has both an id and a key,
        // so only it registers, with the "appid=" and "appkey=" prefixes stripped to give
        // 2882303761/5601. Meizu has an id but no key and stays unregistered, Oppo has nothing,
        // and Honor registers once without any meta-data.
        Bundle metaData = new Bundle();
        metaData.putString("org.android.agoo.xiaomi.app_id", "appid=2882303761");
        metaData.putString("org.android.agoo.xiaomi.app_key", "appkey=5601");
        metaData.putString("org.android.agoo.meizu.app_id", "appid=11");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        // enableLog is passed as the string "true" here, unlike the boolean in the configuration
        // test.
        call("initialize", Map.of("appKey", "5f1e", "channel", "", "enableLog", "true"));

        RecordingResult first = call("registerPush", null);
        assertEquals("success", first.answer());
        String token = agent.getRegistrationId();
        assertEquals(List.of("onPushToken " + token), events());
        assertTrue(agent.messageHandler != null && agent.notificationClickHandler != null);
        assertEquals(List.of("2882303761/5601"), MiPushRegistar.registrations);
        assertTrue(MeizuRegister.registrations.isEmpty());
        assertTrue(OppoRegister.registrations.isEmpty());
        assertEquals(1, HonorRegister.registrations.get());

        // A second registerPush answers success again and re-emits the same token, giving two
        // identical onPushToken events.
        assertEquals("success", call("registerPush", null).answer());
        assertEquals(List.of("onPushToken " + token, "onPushToken " + token), events());
        assertEquals(token, call("getPushToken", null).value);
    }

    @Test
    public void registerFailureCarriesTheSdksCodeAndText() throws Exception {
        // A failure code makes the agent fail its next operation with that code. The channel
        // answers with its own error code and joins the SDK code and text with a colon.
        agent.failure = "10001";
        RecordingResult result = call("registerPush", null);
        assertEquals("UMENG_PUSH_REGISTER_FAILED", result.code);
        assertEquals("10001:register failed", result.message);
        // A failed registration leaves no token, so getPushToken answers null.
        assertNull(call("getPushToken", null).value);
    }

    @Test
    public void initializeAndPreInitConfigureTheSdk() throws Exception {
        // preInit without an appKey leaves the SDK untouched. With one, an empty channel falls
        // back to "official", and the policy stays ungranted until initialize.
        call("preInit", Map.of("channel", "store"));
        assertFalse(UMConfigure.preInitialized);
        call("preInit", Map.of("appKey", "5f1e", "channel", ""));
        assertEquals("official", UMConfigure.channel);
        assertFalse(UMConfigure.policyGranted);

        // initialize grants the policy, turns an empty messageSecret into a null push secret,
        // turns off IMEI collection and sets automatic page tracking.
        call("initialize", Map.of("appKey", "5f1e", "channel", "huawei", "messageSecret", "", "enableLog", true));
        assertTrue(UMConfigure.initialized);
        assertEquals("huawei", UMConfigure.channel);
        assertNull(UMConfigure.pushSecret);
        assertTrue(UMConfigure.policyGranted && UMConfigure.logEnabled);
        assertEquals(Boolean.FALSE, UMConfigure.collection.get("imei"));
        assertEquals(MobclickAgent.PageMode.AUTO, MobclickAgent.pageMode);

        // Only a real boolean grants consent; the string "yes" leaves it false.
        call("submitPrivacyConsent", "yes");
        assertFalse(UMConfigure.policyGranted);
        call("submitPrivacyConsent", true);
        assertTrue(UMConfigure.policyGranted);
    }

    @Test
    public void aliasesAreSetAndRemovedThroughTheSdk() throws Exception {
        // An empty aliasType skips the SDK yet still answers success.
        assertEquals("success", call("setPushAlias", Map.of("alias", "u1", "aliasType", "")).answer());
        assertTrue(agent.aliases.isEmpty());
        assertEquals("success", call("setPushAlias", Map.of("alias", "u1", "aliasType", "uid")).answer());
        assertEquals(Set.of("u1"), agent.aliases.get("uid"));
        assertEquals("success", call("removePushAlias", Map.of("alias", "u1", "aliasType", "uid")).answer());
        // Removing the same alias again fails, and the SDK's text is passed through as the
        // message.
        RecordingResult missing = call("removePushAlias", Map.of("alias", "u1", "aliasType", "uid"));
        assertEquals("UMENG_ALIAS_REMOVE_FAILED", missing.code);
        assertEquals("delete alias failed: no such alias", missing.message);
        // With a failure set, adding an alias answers the alias error code.
        agent.failure = "500";
        assertEquals("UMENG_ALIAS_FAILED", call("setPushAlias", Map.of("alias", "u2", "aliasType", "uid")).code);
    }

    @Test
    public void analyticsBadgeAndPushSwitch() throws Exception {
        call("bindUser", Map.of("userId", "u1"));
        assertEquals("u1", MobclickAgent.userId);
        call("clearUser", null);
        assertNull(MobclickAgent.userId);

        // The empty event name is dropped, so only share and open are recorded. An event without
        // properties records an empty map.
        call("trackEvent", Map.of("event", ""));
        Map<String, Object> properties = new HashMap<>();
        properties.put("shift", "早班");
        call("trackEvent", Map.of("event", "share", "properties", properties));
        call("trackEvent", Map.of("event", "open"));
        assertEquals(2, MobclickAgent.events.size());
        assertEquals(properties, MobclickAgent.events.get(0).properties);
        assertEquals(Map.of(), MobclickAgent.events.get(1).properties);

        call("setBadge", 3);
        assertEquals(3, agent.badgeNumber);
        // A badge given as a string is not parsed and sets the badge to 0.
        call("setBadge", "3");
        assertEquals(0, agent.badgeNumber);

        assertEquals("success", call("enablePush", false).answer());
        assertFalse(agent.enabled);
        // A null argument counts as enabling push.
        assertEquals("success", call("enablePush", null).answer());
        assertTrue(agent.enabled);
        agent.failure = "7";
        RecordingResult failed = call("enablePush", false);
        assertEquals("UMENG_PUSH_SETTING_FAILED", failed.code);
        assertEquals("7:disable failed", failed.message);
        // A method the channel does not handle answers notImplemented exactly once.
        assertEquals("notImplemented", call("setTags", null).answer());
    }

    @Test
    public void deliveredMessagesReachDartAsEvents() throws Exception {
        call("registerPush", null);
        // Drops the token event from registration so only the delivered messages are compared.
        dart.sent.clear();
        agent.deliverMessage("{\"msg_id\":\"m1\"}");
        agent.deliverNotification("{\"msg_id\":\"m2\"}");
        agent.deliverClick("{\"msg_id\":\"m3\"}");
        // A click whose payload has dismiss set to true sends no event, so four deliveries give
        // three events, in delivery order.
        agent.deliverClick("{\"msg_id\":\"m4\",\"dismiss\":true}");
        agent.awaitIdle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onPushMessage {\"msg_id\":\"m1\"}", "onNotificationReceive {\"msg_id\":\"m2\"}",
                "onNotificationOpen {\"msg_id\":\"m3\"}"), events());
    }
}
