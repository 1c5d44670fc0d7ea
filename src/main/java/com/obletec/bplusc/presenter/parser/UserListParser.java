/*
 * Converts the user list in a SearchUserByLBSRsp reply into SearchUserByLBSInfo objects, in reply
 * order.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ResultNode;
import com.obletec.bplusc.presenter.model.SearchUserByLBSInfo;

import java.util.ArrayList;

/**
 * 附近用户搜索的回复：Response.SearchUserByLBSRsp.UserList.User（msisdn、nickName、gender、distance、bookName）
 */
public class UserListParser {
    public ArrayList parse(BookmarkResult result) {
        ArrayList users = new ArrayList();
        // result must be non-null; a reply without users gives an empty list.
        ArrayList<ResultNode> nodes = result.getNodes("Response.SearchUserByLBSRsp.UserList.User");
        if (nodes != null) {
            for (ResultNode node : nodes) {
                users.add(new SearchUserByLBSInfo(value(node, "msisdn"), value(node, "nickName"),
                        value(node, "gender"), value(node, "distance"), value(node, "bookName")));
            }
        }
        return users;
    }

    private static String value(ResultNode node, String name) {
        ArrayList<ResultNode> found = node.getNodes(name);
        // Unlike ChapterInfoParser.text, a missing child gives an empty string, so the info
        // objects never hold null.
        return found == null ? "" : found.get(0).getValue();
    }
}
