/*
 * Caches user profiles for one account in a greenDAO table, with rows found by the server uid in
 * the Uid column. The save methods look up the row by Uid and either update it or insert a new
 * one. They write the display name, note, relation and the user as JSON, and saveUserInfoToDB also
 * writes the full user info as JSON. The read methods build UserBean or UserInfoBean objects from
 * the rows. getUserToDB and getUserInfoToDB take the row _id returned by the save methods, not the
 * uid. The write methods catch exceptions and return false or -1, while the read methods let
 * exceptions reach the caller.
 */
package callara.client.android.library.store.local.db;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.UserModel;
import callara.client.android.library.db.dao.UserModelDao;
import callara.client.android.library.http.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class UserDBStore {
    private Account mAccount;

    public UserDBStore(Account account) {
        mAccount = account;
    }

    /**
     * 修改用户备注名
     * 
     * @param id
     * @param name
     */
    public boolean updateUserNoteNameToDB(long id, String name) {
        // A negative uid is rejected early; the id is matched against the Uid column, not _id.
        // Returns false when no row has this uid.
        if (id < 0) {
            return false;
        }

        try {
            UserModelDao dao = getUserDao();
            QueryBuilder<UserModel> queryBuilder = dao.queryBuilder();
            Query<UserModel> query = queryBuilder.where(UserModelDao.Properties.Uid.eq(id)).limit(1).build();
            UserModel userModel = query.unique();
            if (userModel != null) {
                // Sets the Note column and the note of the bean returned by getUserBean() to the
                // same value before update writes the row.
                userModel.setNote(name);
                UserBean user = userModel.getUserBean();
                if (user != null) {
                    user.note = name;
                }

                UserInfoBean userInfo = userModel.getUserInfoBean();
                if (userInfo == null) {
                    userInfo = new UserInfoBean();
                }
                if (userInfo.user == null) {
                    userInfo.user = new UserBean();
                }
                userInfo.user.note = name;
                dao.update(userModel);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 修改关注
     * 
     * @param uid
     * @param relation
     */
    public boolean updateUserRelationToDB(long uid, int relation) {
        // Same pattern as the note setter, for relation: the column and the bean field are set,
        // and the method returns false when no row matches or an exception occurs.
        if (uid < 0) {
            return false;
        }

        try {
            UserModelDao dao = getUserDao();
            QueryBuilder<UserModel> queryBuilder = dao.queryBuilder();
            Query<UserModel> query = queryBuilder.where(UserModelDao.Properties.Uid.eq(uid)).limit(1).build();
            UserModel userModel = query.unique();
            if (userModel != null) {
                userModel.setRelation(relation);
                UserBean user = userModel.getUserBean();
                if (user != null) {
                    user.relation = relation;
                }

                UserInfoBean userInfo = userModel.getUserInfoBean();
                if (userInfo == null) {
                    userInfo = new UserInfoBean();
                }
                if (userInfo.user == null) {
                    userInfo.user = new UserBean();
                }
                userInfo.user.relation = relation;
                dao.update(userModel);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存用户到数据库
     * 
     * @param user
     */
    public long saveUserToDB(UserBean user) {
        if (user == null) {
            return -1;
        }
        try {
            UserModelDao dao = getUserDao();
            QueryBuilder<UserModel> queryBuilder = dao.queryBuilder();
            // Uid is the lookup key, so a second save for the same uid updates the existing row
            // instead of adding one. The return value is that row's _id, or the new row id on
            // insert; either can be passed to getUserToDB.
            Query<UserModel> query = queryBuilder.where(UserModelDao.Properties.Uid.eq(user.uid)).limit(1).build();
            UserModel userModel = query.unique();
            if (userModel != null) {
                // The NickName column holds getDisplayName(), and that column is what
                // findUsersToDB matches keys against.
                userModel.setNickName(user.getDisplayName());
                userModel.setNote(user.note);
                userModel.setUser(user.toJsonString());
                userModel.setRelation(user.relation);

                UserInfoBean userInfo = userModel.getUserInfoBean();
                if (userInfo == null) {
                    userInfo = new UserInfoBean();
                }
                if (userInfo.user == null) {
                    userInfo.user = new UserBean();
                }
                userInfo.user.nickName = user.getDisplayName();
                userInfo.user.note = user.note;
                userInfo.user.setIcon(user.getIcon());
                userInfo.user.relation = user.relation;
                dao.update(userModel);
                return userModel.get_id();
            } else {
                // No row exists for this uid yet, so a new model is filled from the bean and
                // inserted. Its row id is returned.
                UserModel newUserModel = new UserModel();
                newUserModel.setUid(user.uid);
                newUserModel.setNickName(user.getDisplayName());
                newUserModel.setNote(user.note);
                newUserModel.setUser(user.toJsonString());
                newUserModel.setRelation(user.relation);
                UserInfoBean userInfo = newUserModel.getUserInfoBean();
                if (userInfo == null) {
                    userInfo = new UserInfoBean();
                }
                if (userInfo.user == null) {
                    userInfo.user = new UserBean();
                }
                userInfo.user.nickName = user.getDisplayName();
                userInfo.user.note = user.note;
                userInfo.user.setIcon(user.getIcon());
                userInfo.user.relation = user.relation;
                return dao.insert(newUserModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Overwrites the row for user.uid the same way saveUserToDB does, but never inserts and
     * returns a boolean. Exceptions are swallowed without printing, unlike the two setters above.
     */
    public boolean updateUserToDB(UserBean user) {
        if (user == null) {
            return false;
        }
        try {
            UserModelDao dao = getUserDao();
            QueryBuilder<UserModel> queryBuilder = dao.queryBuilder();
            Query<UserModel> query = queryBuilder.where(UserModelDao.Properties.Uid.eq(user.uid)).limit(1).build();
            UserModel userModel = query.unique();
            if (userModel != null) {
                userModel.setNickName(user.getDisplayName());
                userModel.setNote(user.note);
                userModel.setUser(user.toJsonString());
                userModel.setRelation(user.relation);
                UserInfoBean userInfo = userModel.getUserInfoBean();
                if (userInfo == null) {
                    userInfo = new UserInfoBean();
                }
                if (userInfo.user == null) {
                    userInfo.user = new UserBean();
                }
                userInfo.user.nickName = user.getDisplayName();
                userInfo.user.note = user.note;
                userInfo.user.setIcon(user.getIcon());
                userInfo.user.relation = user.relation;
            }
            dao.update(userModel);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 更新用户信息到数据库
     * 
     * @param userInfo
     */
    public long saveUserInfoToDB(UserInfoBean userInfo) {
        // Both the info and its nested user are required, because the uid and the user columns are
        // taken from userInfo.user.
        if (userInfo == null || userInfo.user == null) {
            return -1;
        }
        try {
            UserModelDao dao = getUserDao();
            QueryBuilder<UserModel> queryBuilder = dao.queryBuilder();
            Query<UserModel> query = queryBuilder.where(UserModelDao.Properties.Uid.eq(userInfo.user.uid)).limit(1)
                    .build();
            UserModel userModel = query.unique();
            if (userModel != null) {
                userModel.setNickName(userInfo.user.getDisplayName());
                userModel.setNote(userInfo.user.note);
                userModel.setRelation(userInfo.user.relation);
                userModel.setUser(userInfo.user.toJsonString());
                // Unlike saveUserToDB, this also stores the whole UserInfoBean as JSON in the
                // Userinfo column, next to the nested user's JSON.
                userModel.setUserinfo(userInfo.toJsonString());
                dao.update(userModel);
                return userModel.get_id();
            } else {
                UserModel newUserModel = new UserModel();
                newUserModel.setUid(userInfo.user.uid);
                newUserModel.setNickName(userInfo.user.getDisplayName());
                newUserModel.setNote(userInfo.user.note);
                newUserModel.setRelation(userInfo.user.relation);
                newUserModel.setUser(userInfo.user.toJsonString());
                newUserModel.setUserinfo(userInfo.toJsonString());
                return dao.insert(newUserModel);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Loads every user row into memory and filters in Java. Rows are filtered by relation first,
     * then by key against nickname, note and the decimal uid, in that order.
     */
    public List<UserBean> findUsersToDB(String key, int relation) {
        List<UserBean> list = new ArrayList<UserBean>();
        UserModelDao dao = getUserDao();
        QueryBuilder<UserModel> queryBuilder = dao.queryBuilder();
        Query<UserModel> query = queryBuilder.build();
        List<UserModel> users = query.list();

        // Relation 2 keeps rows with 2 or 4, relation 3 keeps rows with 3 or 4, and relation 4
        // keeps only 4. Any other value applies no relation filter. For example, relation=3 keeps
        // a row with relation 4 but skips one with 2.
        for (UserModel userModel : users) {
            // 按关系过滤，4 同时属于 2 和 3
            if (relation == 2) {
                if (userModel.getRelation() != 2
                        && userModel.getRelation() != 4) {
                    continue;
                }
            } else if (relation == 3) {
                if (userModel.getRelation() != 3
                        && userModel.getRelation() != 4) {
                    continue;
                }
            } else if (relation == 4) {
                if (userModel.getRelation() != 4) {
                    continue;
                }
            }

            // Rows whose getUserBean() is null are skipped before key matching.
            UserBean user = userModel.getUserBean();
            if (user == null) {
                continue;
            }
            // Matching is a case-sensitive substring test. The else-if chain adds each user at
            // most once even when several fields match; for example, key "120" matches uid 51203
            // through String.valueOf. A null key makes contains throw, and the exception leaves
            // the method.
            if (userModel.getNickName() != null && userModel.getNickName().contains(key)) {
                list.add(user);
            } else if (userModel.getNote() != null && userModel.getNote().contains(key)) {
                list.add(user);
            } else if (String.valueOf(userModel.getUid()).contains(key)) {
                list.add(user);
            }
        }
        return list;
    }

    /**
     * 获取所有用户
     */
    public List<UserBean> getUsersToDB() {
        // Returns every row whose getUserBean() is non-null, with no filter and no requested
        // ordering.
        List<UserBean> list = new ArrayList<UserBean>();
        UserModelDao dao = getUserDao();
        QueryBuilder<UserModel> queryBuilder = dao.queryBuilder();
        Query<UserModel> query = queryBuilder.build();
        List<UserModel> users = query.list();
        if (users != null && !users.isEmpty()) {
            for (UserModel userModel : users) {
                UserBean user = userModel.getUserBean();
                if (user != null) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    /**
     * 获取用户
     */
    public UserBean getUserToDB(long _id) {
        UserModelDao dao = getUserDao();
        QueryBuilder<UserModel> queryBuilder = dao.queryBuilder();
        // Looks up by row _id, as returned by saveUserToDB or saveUserInfoToDB, not by uid.
        // Returns null when no such row exists.
        Query<UserModel> query = queryBuilder.where(UserModelDao.Properties._id.eq(_id)).limit(1).build();
        UserModel user = query.unique();
        if (user != null) {
            return user.getUserBean();
        }
        return null;
    }

    /**
     * 获取用户明细
     */
    public UserInfoBean getUserInfoToDB(long _id) {
        UserModelDao dao = getUserDao();
        QueryBuilder<UserModel> queryBuilder = dao.queryBuilder();
        // The same row lookup as getUserToDB, returning the info bean built from the row, or null
        // when the row is absent.
        Query<UserModel> query = queryBuilder.where(UserModelDao.Properties._id.eq(_id)).limit(1).build();
        UserModel user = query.unique();
        if (user != null) {
            return user.getUserInfoBean();
        }
        return null;
    }

    /*********************************** 用户处理 ******************************************/
    private synchronized UserModelDao getUserDao() {
        // Resolved on every call from the account's UUID, so a null account throws here. In the
        // read methods, which have no catch, that exception reaches the caller.
        return LocalSqliteHelper.getInstance(mAccount.getUuid()).getUserModelDao();
    }
}
