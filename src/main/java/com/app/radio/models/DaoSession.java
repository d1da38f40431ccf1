/*
 * Gives each session its own copy of every DAO config from DaoMaster, so identity caches belong to
 * one session while the master's map stays untouched. The constructor clones and scopes the five
 * configs, builds one DAO per config with this session as owner, and registers each DAO under its
 * entity class. clear empties all five caches, and the getters return the DAOs fixed at
 * construction.
 */
package com.app.radio.models;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

// Session holding one DAO per entity, in greenDAO 3's generated style.
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig channelDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig podcastCategoryDaoConfig;
    private final DaoConfig songDaoConfig;
    private final DaoConfig recordDaoConfig;

    private final ChannelDao channelDao;
    private final CategoryDao categoryDao;
    private final PodcastCategoryDao podcastCategoryDao;
    private final SongDao songDao;
    private final RecordDao recordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the new scope out of the master's shared config;
        // if daoConfigMap lacks the class, get returns null and clone throws a
        // NullPointerException.
        channelDaoConfig = daoConfigMap.get(ChannelDao.class).clone();
        channelDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        podcastCategoryDaoConfig = daoConfigMap.get(PodcastCategoryDao.class).clone();
        podcastCategoryDaoConfig.initIdentityScope(type);

        songDaoConfig = daoConfigMap.get(SongDao.class).clone();
        songDaoConfig.initIdentityScope(type);

        recordDaoConfig = daoConfigMap.get(RecordDao.class).clone();
        recordDaoConfig.initIdentityScope(type);

        channelDao = new ChannelDao(channelDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        podcastCategoryDao = new PodcastCategoryDao(podcastCategoryDaoConfig, this);
        songDao = new SongDao(songDaoConfig, this);
        recordDao = new RecordDao(recordDaoConfig, this);

        // Registering by entity class lets the base session's generic calls, such as insert or
        // load for a Record, find the matching DAO.
        registerDao(Channel.class, channelDao);
        registerDao(Category.class, categoryDao);
        registerDao(PodcastCategory.class, podcastCategoryDao);
        registerDao(Song.class, songDao);
        registerDao(Record.class, recordDao);
    }

    /**
     * Drops cached entities so later loads read rows again from the database; the DAOs and configs
     * themselves stay in place.
     */
    public void clear() {
        channelDaoConfig.clearIdentityScope();
        categoryDaoConfig.clearIdentityScope();
        podcastCategoryDaoConfig.clearIdentityScope();
        songDaoConfig.clearIdentityScope();
        recordDaoConfig.clearIdentityScope();
    }

    public ChannelDao getChannelDao() {
        return channelDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public PodcastCategoryDao getPodcastCategoryDao() {
        return podcastCategoryDao;
    }

    public SongDao getSongDao() {
        return songDao;
    }

    public RecordDao getRecordDao() {
        return recordDao;
    }

}
