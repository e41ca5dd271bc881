/*
 * Tests CSSDKProxy, through which a Unity game reaches the customer-service feature, against a
 * local CServiceServer that knows one app id. The proxy's messages to the game appear on
 * System.out as "Object.Method(json)" lines. Each test therefore captures standard output and
 * waits for the expected text while request threads finish and their callbacks run on the main
 * looper. Calls that answer only through the log under the "CSSDKProxy ===>" tag are checked with
 * logged. The tests cover init, the feedback screen, custom questions with images, reply checks
 * and extra messages, each with its success and failure answers.
 */
package com.zaldavan.sdk.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.jallenor.app.framework.SGUnityActivity;
import com.unity3d.player.UnityPlayer;
import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.FeedbackActivity;
import com.zaldavan.sdk.cservice.base.utils.DeviceInfoHelper;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.view.CustomPaintView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stub.cservice.CServiceServer;

@RunWith(RobolectricTestRunner.class)
public class CSSDKProxyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Collects everything written to standard output during a test; stdout keeps the original
     * stream so tearDown can restore it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private CServiceServer server;

    @Before
    public void setUp() throws Exception {
        // The server accepts only app id "app1" and answers any other id with "unknown app id".
        server = new CServiceServer("app1").start();
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        Robolectric.buildActivity(SGUnityActivity.class).setup();
        // A game activity is set up before each test, and the proxy's stored activity is cleared
        // so none is held over from an earlier test.
        CSSDKProxy.setsActivity(null);
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        // Tests that stop the server set it to null, so it is stopped here only if it is still
        // running.
        if (server != null) server.stop();
    }

    /** Lets the request threads finish and runs their callbacks on the main looper until done holds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 s, idling the main looper each round.
        // It returns quietly when time runs out, so callers assert on the outcome themselves.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String await(String text) throws InterruptedException {
        await(() -> out.toString().contains(text));
        return out.toString();
    }

    /**
     * Builds the exact line the proxy sends for an answer: the game object and method, then JSON
     * whose function name is given and whose parameter and msg hold the same text.
     */
    private static String message(String function, String msg) {
        return "Game.OnCS({\"callbackMessageKeyFunctionName\":\"" + function
                + "\",\"callbackMessageKeyParameter\":\"" + msg + "\",\"msg\":\"" + msg + "\"})";
    }

    private void init() throws InterruptedException {
        CSSDKProxy.initWithCallBack("app1", "Game", "OnCS");
        await(CSSDKProxy.Function_CSSDK_Init_Success);
        // Output is cleared after init succeeds so later waits see only new answers.
        out.reset();
    }

    private String submit(String img) throws InterruptedException {
        out.reset();
        // Submits a fixed question with img as the image list, then waits for the success or the
        // failure answer, since both start with "CSSDK_CustomFeedback_".
        CSSDKProxy.submitCustomQuestion("Crash", "On start", "me@x.org", "bug", img, "v1.2", "Game", "OnCS");
        return await("CSSDK_CustomFeedback_");
    }

    private String file(String name, String content) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f.getPath();
    }

    /**
     * Looks for an exact log message under the proxy's tag, for calls that answer only through the
     * log.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CSSDKProxy ===>")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void initReportsKnownAndUnknownAppIds() throws Exception {
        ReflectionHelpers.setStaticField(CSSDKProxy.class, "sUnitySendMessageMethod", null);
        ActivityController<SGUnityActivity> game = Robolectric.buildActivity(SGUnityActivity.class);
        UnityPlayer.currentActivity = game.get(); // a first call before the game made its player
        // init runs while currentActivity is an activity that has not been set up, with the cached
        // send method cleared; the calls after setup still answer normally.
        CSSDKProxy.init("app1");
        game.setup();
        CSSDKProxy.initWithCallBack("app1", "Game", "OnCS");
        assertTrue(await("CSSDK_Init_").contains(message(CSSDKProxy.Function_CSSDK_Init_Success, "success")));
        out.reset();
        CSSDKProxy.initWithCallBack("app2", "Game", "OnCS");
        // The same call with an id the server does not know answers through Init_Fail and carries
        // the server's message.
        assertTrue(await("CSSDK_Init_").contains(message(CSSDKProxy.Function_CSSDK_Init_Fail, "unknown app id: app2")));
        out.reset();
        // Plain init, without a callback, sends nothing to the game: it only logs success, so the
        // output stays empty.
        CSSDKProxy.init("app1");
        await(() -> logged("---- unity init Susscess-----"));
        assertTrue(logged("---- unity init Susscess-----"));
        assertEquals("", out.toString());
    }

    @Test
    public void feedbackScreenSendsWhatIsTyped() throws Exception {
        init();
        // feedback and showQuestion both start FeedbackActivity from the proxy's activity.
        // showQuestionWithParameter starts it too, and its area, server and role id reach the
        // server with the question.
        CSSDKProxy.feedback();
        ShadowActivity unity = shadowOf(CSSDKProxy.getActivity());
        assertEquals(FeedbackActivity.class.getName(), unity.getNextStartedActivity().getComponent().getClassName());
        CSSDKProxy.showQuestion();
        assertEquals(FeedbackActivity.class.getName(), unity.getNextStartedActivity().getComponent().getClassName());
        CSSDKProxy.showQuestionWithParameter("eu", "s1", "r9");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, unity.getNextStartedActivity())
                .setup().get();
        // The screen draws its own status bar view at the device's status bar height, has no
        // action bar, and places the subject field below that bar.
        int barHeight = DeviceInfoHelper.getStatusBarHeight(screen);
        assertTrue(barHeight > 0);
        assertEquals(barHeight, screen.findViewById(R.id.cs_status_bar).getHeight());
        assertNull(screen.getActionBar());
        assertTrue(screen.findViewById(R.id.cs_subject).getTop() >= screen.findViewById(R.id.cs_status_bar).getBottom());
        ((EditText) screen.findViewById(R.id.cs_subject)).setText("Lost items");
        ((EditText) screen.findViewById(R.id.cs_description)).setText("Sword gone");
        ((EditText) screen.findViewById(R.id.cs_contact)).setText("me@x.org");

        Uri image = Uri.parse("content://media/external/images/7");
        // The picked image is a content Uri whose stream the resolver returns as three bytes,
        // which must reach the server unchanged.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        CustomPaintView add = screen.findViewById(R.id.cs_add_image);
        assertTrue(add.getWidth() > 0);
        Set<Integer> colours = new HashSet<>();
        // A Canvas that records the colour of every line and rectangle shows that the add-image
        // button draws only in GlobalData's UI colour.
        add.draw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                colours.add(paint.getColor());
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        assertEquals(Collections.singleton(GlobalData.getUiColor()), colours);
        // Clicking add asks for an image with a result, and answering RESULT_OK with the Uri
        // attaches it. Send then uploads the question and the screen finishes.
        add.performClick();
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(image));
        screen.findViewById(R.id.cs_send).performClick();
        await(screen::isFinishing);

        // The question carries the typed fields followed by the values given to
        // showQuestionWithParameter.
        CServiceServer.Question q = server.getQuestions().get(0);
        assertEquals("{subject=Lost items, description=Sword gone, contact=me@x.org, area=eu, server=s1, roleId=r9}",
                q.fields.toString());
        assertArrayEquals(new byte[]{1, 2, 3}, q.images.get(0));
    }

    @Test
    public void submitCustomQuestionStoresImagesOrTellsWhyNot() throws Exception {
        init();
        String a = file("a.png", "AAA"), b = file("b.png", "BB");
        // Image paths are comma separated. Both files are uploaded with their file names and
        // contents, and the question records the app id, fields, category and extra info.
        assertTrue(submit(a + "," + b).contains(message(CSSDKProxy.Function_CSSDK_CustomFeedback_Success, "success")));
        CServiceServer.Question q = server.getQuestions().get(0);
        assertEquals("app1", q.appId);
        assertEquals("{subject=Crash, description=On start, contact=me@x.org, category=bug, extraInfo=v1.2}",
                q.fields.toString());
        assertEquals("[a.png, b.png]", q.imageNames.toString());
        assertEquals("AAA", new String(q.images.get(0), "UTF-8"));
        assertEquals("BB", new String(q.images.get(1), "UTF-8"));

        // A server for another app id rejects app1 with its own message; with no server at all,
        // the failure answer names ConnectException.
        server.stop();
        server = new CServiceServer("other").start();
        assertTrue(submit(a).contains(message(CSSDKProxy.Function_CSSDK_CustomFeedback_Fail, "unknown app id: app1")));
        server.stop();
        server = null;
        assertTrue(submit(a).contains("CSSDK_CustomFeedback_Fail\",\"callbackMessageKeyParameter\":\"java.net.ConnectException"));
    }

    @Test
    public void newReplyIsYOnlyAfterTheOperatorReplied() throws Exception {
        init();
        CSSDKProxy.setNewReplayCallback("Game", "OnCS");
        // Before any operator reply the answer is "N". Once a question is submitted and the server
        // replies to it, the answer becomes "Y". With no server the check answers through
        // REPLY_Fail.
        assertTrue(await("CSSDK_REPLY_").contains(message(CSSDKProxy.Function_CSSDK_REPLY_Success, "N")));
        submit("");
        assertTrue(server.reply(server.getQuestions().get(0).id, "Sword restored"));
        out.reset();
        CSSDKProxy.setNewReplayCallback("Game", "OnCS");
        assertTrue(await("CSSDK_REPLY_").contains(message(CSSDKProxy.Function_CSSDK_REPLY_Success, "Y")));

        server.stop();
        server = null;
        out.reset();
        CSSDKProxy.setNewReplayCallback("Game", "OnCS");
        assertTrue(await("CSSDK_REPLY_").contains("CSSDK_REPLY_Fail"));
    }

    @Test
    public void extraMessagesGoWithTheNextQuestion() throws Exception {
        init();
        // JSON added with addExtraMsg goes out as extras with the next question; an empty message
        // is refused and only logged.
        CSSDKProxy.addExtraMsg("{\"reason\":\"status\"}");
        CSSDKProxy.addExtraMsg("");
        assertTrue(logged("---- addExtraMsg Fail----- msg is null"));
        submit("");
        assertEquals("status", server.getQuestions().get(0).extras.get("reason"));
    }

    @Test
    public void convertJsonToMapGivesStringValuesAndNothingForBadJson() {
        // Every JSON value becomes its string form, numbers and booleans included; text that is
        // not JSON gives an empty map rather than an error.
        Map<String, String> map = CSSDKBaseProxy.convertJsonToMap("{\"reason\":\"status\",\"level\":3,\"vip\":true}");
        assertEquals(3, map.size());
        assertEquals("status", map.get("reason"));
        assertEquals("3", map.get("level"));
        assertEquals("true", map.get("vip"));
        assertTrue(CSSDKBaseProxy.convertJsonToMap("reason=status").isEmpty());
    }

    @Test
    public void imageListDropsTrailingEmptiesAndKeepsSpaces() throws Exception {
        init();
        String a = file("a.png", "A");
        // Trailing empty entries are dropped, so "a,," uploads one image and "" uploads none. A
        // leading space is kept as part of the path, so that file is not found and the failure
        // names FileNotFoundException.
        assertTrue(submit(a + ",,").contains("CSSDK_CustomFeedback_Success"));
        assertEquals(1, server.getQuestions().get(0).images.size());
        assertTrue(submit("").contains("CSSDK_CustomFeedback_Success"));
        assertEquals(0, server.getQuestions().get(1).images.size());
        assertTrue(submit(" " + a).contains("CSSDK_CustomFeedback_Fail\",\"callbackMessageKeyParameter\":\"java.io.FileNotFoundException"));
    }
}
