/*
 * Checks the pieces below the screens without starting any activity. It covers XhyDBService
 * collection rows and JsonPaserTools parsing of detail, comment and vote replies. It also covers
 * the JSONUtils getters that fall back to defaults, and the raw HTTP, DataFlag and file helpers.
 * Each test calls the code directly and compares its return values.
 */
package cn.weldanor.xuehuiyi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.List;

import cn.weldanor.xuehuiyi.bean.CollectionBean;
import cn.weldanor.xuehuiyi.bean.CommentBean;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.bean.VoteBean;
import cn.weldanor.xuehuiyi.db.XhyDBService;
import cn.weldanor.xuehuiyi.http.HttpMethod;
import cn.weldanor.xuehuiyi.http.HttpThread;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.utils.IOUtils;
import cn.weldanor.xuehuiyi.utils.JSONUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local tables and the parsing of replies that the screens rest on.
 */
public class CoreTest extends AppTestBase {

    @Test
    public void collectionsRefuseADuplicateAndDelete() {
        XhyDBService db = XhyDBService.getInstance(RuntimeEnvironment.getApplication());
        CollectionBean bean = new CollectionBean(2, 7, "病例", 2, "病例", "http://x", "李明", "");
        // The first insert returns a non-negative result. Inserting the same bean again returns -1
        // and still leaves one row, and delete reports one row removed.
        assertTrue(db.addCollection(bean) >= 0);
        assertEquals(-1, db.addCollection(bean));
        assertEquals(1, db.getAllCollectionBeans().size());
        assertEquals(1, db.deleteCollection(bean));
        // 7 is the value passed second to the bean; after the delete, no collection with it is
        // found.
        assertFalse(db.isCollectionExist(7));
    }

    @Test
    public void postDetailDecodesContentTwiceAndSplitsPictures() throws Exception {
        JSONObject obj = new JSONObject("{readCount:3,laudList:[{userPic:'a.png'}],isLaud:1,laudNumber:2,laudCount:2,isNiming:0,"
                + "commentCount:1,createUserId:1,authorPic:'',createUser:'王',content:'%25E5%25A5%25BD%252B',imgs:'a.png,b.png',"
                + "time:'t',dataId:3,hospital:'h'}");
        // The parser returns a bean only when the requested id matches dataId, here 3; asking for
        // 9 gives null. The twice percent-encoded content must come out as the asserted text, and
        // imgs is split on the comma into two URLs.
        DetailBean bean = JsonPaserTools.getDetailBeanById(obj, 3);
        assertEquals("好+", bean.getContent());
        assertArrayEquals(new String[]{"a.png", "b.png"}, bean.getUrls());
        assertEquals(2, bean.getYourLaudNum());
        assertEquals("", bean.getAuthorPic());
        assertNull(JsonPaserTools.getDetailBeanById(obj, 9));
    }

    @Test
    public void commentsNeedPageStateAndVotesNeedTheirFields() throws Exception {
        List<CommentBean> list = JsonPaserTools.getCommentsList(new JSONObject("{pageState:0,commentList:[{userId:2,"
                + "content:'%25E8%25B5%259E',timeShow:'t',userPic:'',commentId:5,userName:'李',laud:1,isZanComment:0,hospital:'协和医院'}]}"));
        assertEquals("赞", list.get(0).getContent());
        assertEquals("协和医院", list.get(0).getHospital());
        try {
            // pageState is required: a reply without it raises JSONException rather than giving an
            // empty list.
            JsonPaserTools.getCommentsList(new JSONObject("{commentList:[]}"));
            throw new AssertionError("a reply without pageState is refused");
        } catch (org.json.JSONException expected) {
        }
        // isVote 0 still yields a bean, while isVote 1 without the vote's other fields yields
        // null.
        VoteBean none = JsonPaserTools.getVoteBean(new JSONObject("{isVote:0}"));
        assertEquals(0, none.getIsVote());
        assertNull(JsonPaserTools.getVoteBean(new JSONObject("{isVote:1,voteTitle:'t'}")));
    }

    @Test
    public void jsonValuesFallBackToTheirDefaults() throws Exception {
        JSONObject json = new JSONObject("{f:'x',c:'',Name:'李'}");
        // Each getter returns the default for a null object, an empty or null key, or a value of
        // the wrong kind ('x' read as a float, '' read as a character). The lookup of name finds
        // the key Name, so key matching ignores case.
        assertEquals("d", JSONUtils.getString(null, "name", "d"));
        assertEquals("李", JSONUtils.getString(json, "name", "d"));
        assertEquals(3, JSONUtils.getInt(json, "", 3));
        assertEquals(true, JSONUtils.getBoolean(null, "b", true));
        assertEquals(2.0, JSONUtils.getDouble(json, null, 2.0), 0);
        assertEquals(1f, JSONUtils.getFloat(json, "f", 1f), 0);
        assertEquals('z', JSONUtils.getCharacter(json, "c", 'z'));
    }

    @Test
    public void rawHttpAndCopyHelpersKeepTheirData() throws Exception {
        HttpThread thread = new HttpThread(new URL("http://service.example/XhyApi.do?x"), HttpMethod.POST, null, null, null);
        thread.getHttpResponseHeaders().put("transfer-encoding", "chunked");
        // With the chunked header set, checkChunked strips the chunk framing: one 5-byte chunk
        // followed by the 0-length end leaves hello.
        assertEquals("hello", new String(thread.checkChunked("5\r\nhello\r\n0\r\n\r\n".getBytes("utf-8")), "utf-8"));
        // The request bytes carry a Host header taken from the URL's host.
        assertTrue(new String(thread.getSendStream(), "utf-8").contains("Host: service.example\r\n"));

        DataCallback.DataFlag flag = new DataCallback.DataFlag();
        flag.data = "{\"state\":1}".getBytes("utf-8");
        // toJSONObject puts the raw bytes, read as text, under the key data.
        assertEquals("{\"state\":1}", flag.toJSONObject().getString("data"));

        File target = File.createTempFile("target", ".txt");
        IOUtils.writeFile(target, "keep".getBytes("utf-8"));
        // Copying from a directory fails and returns false without touching the existing target.
        assertFalse("a source that cannot be read leaves the target", IOUtils.copy(target.getParentFile(), target));
        assertEquals("keep", new String(IOUtils.toByteArray(target), "utf-8"));
    }
}
