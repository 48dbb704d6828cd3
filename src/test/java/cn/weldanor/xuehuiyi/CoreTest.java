package cn.weldanor.xuehuiyi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.weldanor.xuehuiyi.bean.CollectionBean;
import cn.weldanor.xuehuiyi.bean.CommentBean;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.bean.VoteBean;
import cn.weldanor.xuehuiyi.db.XhyDBService;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;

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
        assertTrue(db.addCollection(bean) >= 0);
        assertEquals(-1, db.addCollection(bean));
        assertEquals(1, db.getAllCollectionBeans().size());
        assertEquals(1, db.deleteCollection(bean));
        assertFalse(db.isCollectionExist(7));
    }

    @Test
    public void postDetailDecodesContentTwiceAndSplitsPictures() throws Exception {
        JSONObject obj = new JSONObject("{readCount:3,laudList:[{userPic:'a.png'}],isLaud:1,laudNumber:2,laudCount:2,isNiming:0,"
                + "commentCount:1,createUserId:1,authorPic:'',createUser:'王',content:'%25E5%25A5%25BD%252B',imgs:'a.png,b.png',"
                + "time:'t',dataId:3,hospital:'h'}");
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
                + "content:'%25E8%25B5%259E',timeShow:'t',userPic:'',commentId:5,userName:'李',laud:1,isZanComment:0}]}"));
        assertEquals("赞", list.get(0).getContent());
        try {
            JsonPaserTools.getCommentsList(new JSONObject("{commentList:[]}"));
            throw new AssertionError("a reply without pageState is refused");
        } catch (org.json.JSONException expected) {
        }
        VoteBean none = JsonPaserTools.getVoteBean(new JSONObject("{isVote:0}"));
        assertEquals(0, none.getIsVote());
        assertNull(JsonPaserTools.getVoteBean(new JSONObject("{isVote:1,voteTitle:'t'}")));
    }
}
