/*
 * Builds one DAO per entity for a single session over a shared database. For each entity, it
 * copies the DaoConfig from DaoMaster's map, gives the copy its own identity scope of the
 * requested type, creates the DAO with that config and this session, then registers the DAO under
 * its entity class. clear empties every scope, and the getters return the DAOs made in the
 * constructor.
 */
package callara.client.android.library.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * Session holding one DAO per entity of schema version 4.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies; their identity scopes act as this session's object caches.
     */
    private final DaoConfig messageModelDaoConfig;
    private final DaoConfig chatModelDaoConfig;
    private final DaoConfig noticeModelDaoConfig;
    private final DaoConfig taskModelDaoConfig;
    private final DaoConfig userModelDaoConfig;
    private final DaoConfig countryModelDaoConfig;
    private final DaoConfig provinceModelDaoConfig;
    private final DaoConfig cityModelDaoConfig;
    private final DaoConfig districtModelDaoConfig;

    private final MessageModelDao messageModelDao;
    private final ChatModelDao chatModelDao;
    private final NoticeModelDao noticeModelDao;
    private final TaskModelDao taskModelDao;
    private final UserModelDao userModelDao;
    private final CountryModelDao countryModelDao;
    private final ProvinceModelDao provinceModelDao;
    private final CityModelDao cityModelDao;
    private final DistrictModelDao districtModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps each session's identity scope separate from the master's shared config.
        // get returns the entry that the DaoMaster constructor registered for each of these
        // classes, and initIdentityScope sets the cache type chosen by the caller.
        messageModelDaoConfig = daoConfigMap.get(MessageModelDao.class).clone();
        messageModelDaoConfig.initIdentityScope(type);

        chatModelDaoConfig = daoConfigMap.get(ChatModelDao.class).clone();
        chatModelDaoConfig.initIdentityScope(type);

        noticeModelDaoConfig = daoConfigMap.get(NoticeModelDao.class).clone();
        noticeModelDaoConfig.initIdentityScope(type);

        taskModelDaoConfig = daoConfigMap.get(TaskModelDao.class).clone();
        taskModelDaoConfig.initIdentityScope(type);

        userModelDaoConfig = daoConfigMap.get(UserModelDao.class).clone();
        userModelDaoConfig.initIdentityScope(type);

        countryModelDaoConfig = daoConfigMap.get(CountryModelDao.class).clone();
        countryModelDaoConfig.initIdentityScope(type);

        provinceModelDaoConfig = daoConfigMap.get(ProvinceModelDao.class).clone();
        provinceModelDaoConfig.initIdentityScope(type);

        cityModelDaoConfig = daoConfigMap.get(CityModelDao.class).clone();
        cityModelDaoConfig.initIdentityScope(type);

        districtModelDaoConfig = daoConfigMap.get(DistrictModelDao.class).clone();
        districtModelDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config is ready; passing this lets each DAO and its
        // entities reach the session.
        messageModelDao = new MessageModelDao(messageModelDaoConfig, this);
        chatModelDao = new ChatModelDao(chatModelDaoConfig, this);
        noticeModelDao = new NoticeModelDao(noticeModelDaoConfig, this);
        taskModelDao = new TaskModelDao(taskModelDaoConfig, this);
        userModelDao = new UserModelDao(userModelDaoConfig, this);
        countryModelDao = new CountryModelDao(countryModelDaoConfig, this);
        provinceModelDao = new ProvinceModelDao(provinceModelDaoConfig, this);
        cityModelDao = new CityModelDao(cityModelDaoConfig, this);
        districtModelDao = new DistrictModelDao(districtModelDaoConfig, this);

        // Maps each entity class to its DAO so that AbstractDaoSession's generic methods can find
        // the right DAO for an object.
        registerDao(MessageModel.class, messageModelDao);
        registerDao(ChatModel.class, chatModelDao);
        registerDao(NoticeModel.class, noticeModelDao);
        registerDao(TaskModel.class, taskModelDao);
        registerDao(UserModel.class, userModelDao);
        registerDao(CountryModel.class, countryModelDao);
        registerDao(ProvinceModel.class, provinceModelDao);
        registerDao(CityModel.class, cityModelDao);
        registerDao(DistrictModel.class, districtModelDao);
    }
    
    /**
     * Empties only the in-memory caches and leaves the database untouched; later loads read the
     * rows again and build new instances.
     */
    public void clear() {
        messageModelDaoConfig.getIdentityScope().clear();
        chatModelDaoConfig.getIdentityScope().clear();
        noticeModelDaoConfig.getIdentityScope().clear();
        taskModelDaoConfig.getIdentityScope().clear();
        userModelDaoConfig.getIdentityScope().clear();
        countryModelDaoConfig.getIdentityScope().clear();
        provinceModelDaoConfig.getIdentityScope().clear();
        cityModelDaoConfig.getIdentityScope().clear();
        districtModelDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO created for this session, for the session's whole
     * lifetime.
     */
    public MessageModelDao getMessageModelDao() {
        return messageModelDao;
    }

    public ChatModelDao getChatModelDao() {
        return chatModelDao;
    }

    public NoticeModelDao getNoticeModelDao() {
        return noticeModelDao;
    }

    public TaskModelDao getTaskModelDao() {
        return taskModelDao;
    }

    public UserModelDao getUserModelDao() {
        return userModelDao;
    }

    public CountryModelDao getCountryModelDao() {
        return countryModelDao;
    }

    public ProvinceModelDao getProvinceModelDao() {
        return provinceModelDao;
    }

    public CityModelDao getCityModelDao() {
        return cityModelDao;
    }

    public DistrictModelDao getDistrictModelDao() {
        return districtModelDao;
    }

}
