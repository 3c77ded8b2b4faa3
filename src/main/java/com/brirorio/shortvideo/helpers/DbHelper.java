/*
 * Singleton gateway to the app's Couchbase Lite database, reached through AppInstance, that maps
 * documents to and from model objects with one shared Jackson ObjectMapper. Video queries filter
 * by type and status and hand the query to getVideoObjects, which turns each row into a UserVideo
 * carrying its document id. Every save goes through saveDocToDB, which retries before reporting
 * failure to Crashlytics. Likes and favorites are documents whose ids are derived from the current
 * user id and the target id, so the existence of that id alone marks the state.
 */
package com.brirorio.shortvideo.helpers;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.Dictionary;
import com.couchbase.lite.Document;
import com.couchbase.lite.Expression;
import com.couchbase.lite.Meta;
import com.couchbase.lite.MutableArray;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Ordering;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.SelectResult;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.models.Like;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserFavorite;
import com.brirorio.shortvideo.models.UserSavedAudio;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.models.VideoView;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;

import java.time.LocalDateTime;
import java.time.ZoneId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DbHelper {


    /**
     * Shared by all methods here and configured once in the static block below.
     */
    public static ObjectMapper objectMapper = new ObjectMapper();
    private static DbHelper instance = null;
    /**
     * New likes and favorites take their dateTime in UTC, so the stored LocalDateTime does not
     * depend on the device time zone.
     */
    private static ZoneId ZONE_ID = ZoneId.of("UTC");
    private DbHelper(Context context) {
        context.getSharedPreferences("com.brirorio.shortvideo_preferences", Context.MODE_MULTI_PROCESS);
    }

    static{
        // Reads are lenient: keys in a document map that the model class lacks are skipped instead
        // of failing the conversion.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.findAndRegisterModules();
        // Lets a model with no properties convert to an empty map instead of throwing;
        // JavaTimeModule below lets LocalDateTime fields convert.
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.registerModule(new JavaTimeModule());
    }

    public synchronized static DbHelper getInstance() {
        return getInstance(AppInstance.getAppContext());
    }

    /**
     * Lazily creates the single instance on the first call; a context passed on any later call is
     * ignored. Synchronized so two threads cannot both create it.
     */
    public synchronized static DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }


    /**
     * Returns false and records the exception when compaction throws; saveDocToDB also calls this
     * as a recovery step.
     */
    public boolean compactDB() {
        try {
            getDatabase().compact();
            return true;
        } catch (CouchbaseLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * A null id or a missing document yields null.
     */
    public UserVideo getVideoObject(String uuid) {
        if (uuid == null) {
            return null;
        }
        UserVideo user = null;
        Document document = getDatabase().getDocument(uuid);
        if (document != null) {
            user = buildVideoObjectFromDoc(document, uuid);
        }
        return user;
    }

    /**
     * Document properties don't include the document's own id, so it is copied into dbId here;
     * saveUserVideo later uses dbId to update this document instead of creating a new one.
     */
    public UserVideo buildVideoObjectFromDoc(Document document, String uuid){
        UserVideo video = objectMapper.convertValue(document.toMap(),
                UserVideo.class);
        video.setDbId(uuid);
        return video;
    }

    private Database getDatabase() {
        return AppInstance.getInstance().getDatabase();
    }

    /**
     * Matches USER::VIDEO documents that are unsynced, have deleted equal to 0 and are in queued
     * status, ordered by document id. Returns an empty list when no database is open.
     */
    public ArrayList<UserVideo> getLocalVideoObjects(){
        Expression videoExpression = Expression.property("type").equalTo(Expression.string("USER::VIDEO"))
                .and(Expression.property("sync").equalTo(Expression.booleanValue(false)))
                .and(Expression.property("deleted").equalTo(Expression.intValue(0)))
                .and(Expression.property("status").equalTo(Expression.intValue(Constants.VideoType.TYPE_QUEUED.getType())));
        Database database = getDatabase();
        if (database != null) {
            Query query = QueryBuilder.select(SelectResult.all(), SelectResult.expression(Meta.id))
                    .from(DataSource.database(database))
                    .where(videoExpression)
                    .orderBy(Ordering.expression(Meta.id));
            return getVideoObjects(query);
        }
        return new ArrayList<>();
    }


    /**
     * Only type and creation status are matched here; the sync and deleted fields are not checked.
     */
    public ArrayList<UserVideo> getUnusedVideoObjects(){
        Expression videoExpression = Expression.property("type").equalTo(Expression.string("USER::VIDEO"))
                .and(Expression.property("status").equalTo(Expression.intValue(Constants.VideoType.TYPE_CREATION.getType())));
        Database database = getDatabase();
        if (database != null) {
            Query query = QueryBuilder.select(SelectResult.all(), SelectResult.expression(Meta.id))
                    .from(DataSource.database(database))
                    .where(videoExpression)
                    .orderBy(Ordering.expression(Meta.id));
            return getVideoObjects(query);
        }
        return new ArrayList<>();
    }

    /**
     * Draft videos, matched by type and draft status only, in document id order.
     */
    public ArrayList<UserVideo> getDraftVideoObjects(){
        Expression videoExpression = Expression.property("type").equalTo(Expression.string("USER::VIDEO"))
                .and(Expression.property("status").equalTo(Expression.intValue(Constants.VideoType.TYPE_DRAFT.getType())));
        Database database = getDatabase();
        if (database != null) {
            Query query = QueryBuilder.select(SelectResult.all(), SelectResult.expression(Meta.id))
                    .from(DataSource.database(database))
                    .where(videoExpression)
                    .orderBy(Ordering.expression(Meta.id));
            return getVideoObjects(query);
        }
        return new ArrayList<>();
    }

    /**
     * Saved audios newest first by createdTime; on a query error the items read so far are
     * returned and the exception is recorded.
     */
    public List<UserSavedAudio> getUserSavedAudios(){
        Expression expression = Expression.property("type").equalTo(Expression.string("USER_SAVED_AUDIO"));
        List<UserSavedAudio> rv = new ArrayList<>();
        Database database = getDatabase();
        if (database != null) {
            Query query = QueryBuilder.select(SelectResult.all(), SelectResult.expression(Meta.id))
                    .from(DataSource.database(database))
                    .where(expression)
                    .orderBy(Ordering.property("createdTime").descending());
            try {
                for (Result result : query.execute()) {
                    // SelectResult.all() nests each document's properties under the data source's
                    // name, read here as "shorts"; the "id" column comes from the Meta.id
                    // selection.
                    Dictionary sourceDict = result.getDictionary("shorts");
                    UserSavedAudio audio = objectMapper.convertValue(sourceDict.toMap(), UserSavedAudio.class);
                    audio.setUserAudioId(result.getString("id"));
                    if(audio != null){
                        rv.add(audio);
                    }
                }

            } catch (CouchbaseLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return rv;
    }

    /**
     * Builds a draft with the current time as creation and saves it under an id generated by
     * Couchbase Lite; the save result is not returned to the caller.
     */
    public void saveDraft(String fullVideoPath){
        UserVideo draft = new UserVideo();
        draft.setStatus(Constants.VideoType.TYPE_DRAFT.getType());
        draft.setFilePath(fullVideoPath);
        draft.setCreation(System.currentTimeMillis());
        HashMap<String, Object> property = objectMapper.convertValue(draft, HashMap.class);
        MutableDocument document = new MutableDocument(property);
        saveDocToDB(document);
    }

    /**
     * An empty dbId creates a new document; otherwise the whole converted object is written under
     * dbId, replacing that document's properties. Returns whether saveDocToDB succeeded; the
     * generated id of a new document stays on the document and is not set on video.
     */
    public boolean saveUserVideo(UserVideo video){
        if(StringUtils.isEmpty(video.getDbId())) {
            HashMap<String, Object> property = objectMapper.convertValue(video, HashMap.class);
            MutableDocument document = new MutableDocument(property);
            return saveDocToDB(document);
        }else{
            //Updation
            HashMap<String, Object> property = objectMapper.convertValue(video, HashMap.class);
            MutableDocument document = new MutableDocument(video.getDbId(), property);
            return saveDocToDB(document);
        }
    }


    /**
     * Stores the file path with the current time as createdTime under a generated id; the save
     * result is ignored.
     */
    public void saveUserSavedAudio(String filePath){
        UserSavedAudio audio = new UserSavedAudio();
        audio.setCreatedTime(System.currentTimeMillis());
        audio.setFilePath(filePath);
        HashMap<String, Object> property = objectMapper.convertValue(audio, HashMap.class);
        MutableDocument document = new MutableDocument(property);
        saveDocToDB(document);
    }

    /**
     * Maps each row to a UserVideo with dbId taken from the id column. When Couchbase Lite throws,
     * the exception is recorded and the list built so far is returned.
     */
    public ArrayList<UserVideo> getVideoObjects(Query query) {
        ArrayList<UserVideo> rv = new ArrayList<>();
        try {
            for (Result result : query.execute()) {
                Dictionary sourceDict = result.getDictionary("shorts");
                UserVideo video = objectMapper.convertValue(sourceDict.toMap(),
                        UserVideo.class);
                video.setDbId(result.getString("id"));
                rv.add(video);
            }
        } catch (CouchbaseLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rv;
    }

    /**
     * Makes up to four attempts. Trace: attempt 1 fails, cnt 4 to 3; attempt 2 fails, waits 800
     * ms, cnt 3 to 2; attempt 3 fails, compacts the database, cnt 2 to 1; attempt 4 fails, cnt 1
     * to 0 and the loop ends. Returns true on the first success, false after all four fail.
     */
    public boolean saveDocToDB(MutableDocument mDoc) {
        int cnt = 4;
        CouchbaseLiteException exception = null;
        while (cnt > 0) {
            try {
                getDatabase().save(mDoc);
                return true;
            } catch (CouchbaseLiteException e) {
                exception = e;
                if (cnt == 3) {
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException ex) {
                    }
                }
                if (cnt == 2) {
                    compactDB();
                }
                cnt--;
                FirebaseCrashlytics.getInstance().log("Retry count " + cnt);
            }
        }
        // The final report is wrapped because getCount() or Crashlytics may throw; that failure is
        // recorded instead and false is still returned.
        try {
            FirebaseCrashlytics.getInstance().log("Retries done to save 3 Got exception saving doc. total docs " + getDatabase().getCount());
            if (exception != null) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Exception while saving."));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    /**
     * Returns the stored profile only when id and email are both set and a document exists under
     * the id, with the id copied in since properties don't hold it; every other case returns the
     * passed user unchanged.
     */
    public User getUserFromDB(User user) {
        if (user.getId() != null) {
            if (user.getEmail() == null) {
                return user;
            }

            User userObj = null;
            Document document = getDatabase().getDocument(user.getId());
            if (document != null) {
                userObj = objectMapper.convertValue(document.toMap(),
                        User.class);
                userObj.setId(user.getId());
                return userObj;
            }
        }
        return user;
    }

    /**
     * Writes the profile under the user's id with a channels list holding "channel:<id>"; nothing
     * is written when id or email is null, and the save result is ignored.
     */
    public void updateUserProfile(User user) {
        if (user.getId() != null) {
            if (user.getEmail() == null) {
                return;
            }
            List<String> channels = new ArrayList<>();
            channels.add("channel:" + user.getId());
            HashMap<String, Object> profileObject = objectMapper.convertValue(user, HashMap.class);
            profileObject.put("channels", channels);
            MutableDocument document = new MutableDocument(user.getId(), profileObject);
            saveDocToDB(document);
        }
    }

    /**
     * True when any document exists under the view's id; its content is not read.
     */
    public boolean isVideoViewFound(VideoView view) {
        Document document = getDatabase().getDocument(view.getVideoViewId());
        return document != null;
    }

    /**
     * Reconciles the video's liked field with the local like document; with no local like nothing
     * changes. If the video already names a liker, nothing changes. If it names none and the video
     * time is later than the like time, the local like is deleted; otherwise the video is marked
     * liked by the current user. Example: like time 100, video time 150, like removed; video time
     * 90, video marked liked.
     */
    public void handleLike(UserVideo video) {
        Like like = getLike(video);
        if (like != null && StringUtils.isNotEmpty(video.getLikedByLoggedInUser())) {
            // Do nothing
        } else if (like != null && StringUtils.isEmpty(video.getLikedByLoggedInUser()) && video.getTime() > like.getTime()) {
            // Video data is newer than the local like. Just delete local entry
            removeLike(video.getDbId());
        } else if (like != null && StringUtils.isEmpty(video.getLikedByLoggedInUser())) {
            video.setLikedByLoggedInUser(Utilities.getUserId());
        }
    }


    /**
     * Same reconciliation as handleLike, applied to an audio and the current user's local favorite
     * document.
     */
    public void handleFavorite(UserAudio video) {
        UserFavorite userFavorite = getFavorite(video);
        if (userFavorite != null && StringUtils.isNotEmpty(video.getLikedByLoggedInUser())) {
            // Do nothing
        } else if (userFavorite != null && StringUtils.isEmpty(video.getLikedByLoggedInUser()) && video.getTime() > userFavorite.getTime()) {
            // Audio data is newer than the local favorite. Just delete local entry
            removeFavorite(video.getDbId());
        } else if (userFavorite != null && StringUtils.isEmpty(video.getLikedByLoggedInUser())) {
            video.setLikedByLoggedInUser(Utilities.getUserId());
        }
    }

    /**
     * Looks up the current user's like by its derived id; returns null when none exists, otherwise
     * the like with likeId set, since properties don't hold the id.
     */
    public Like getLike(UserVideo video) {
        Like likeObj = null;
        String likeId = Utilities.generateLikeId(Utilities.getUserId(), video.getDbId());
        Document document = getDatabase().getDocument(likeId);
        if (document != null) {
            likeObj = objectMapper.convertValue(document.toMap(), Like.class);
            likeObj.setLikeId(likeId);
        }
        return likeObj;
    }

    /**
     * Same lookup for the current user's favorite of the audio, with dbId set on the result.
     */
    public UserFavorite getFavorite(UserAudio video) {
        UserFavorite userFavorite = null;
        String likeId = Utilities.generateUserFavoriteId(Utilities.getUserId(), video.getDbId());
        Document document = getDatabase().getDocument(likeId);
        if (document != null) {
            userFavorite = objectMapper.convertValue(document.toMap(), UserFavorite.class);
            userFavorite.setDbId(likeId);
        }
        return userFavorite;
    }


    /**
     * Creates the like only when no document exists under the derived id, so repeated calls leave
     * a single like. The "channel:<userId>" entry is added to the map after conversion.
     */
    public void addLike(String videoId) {
        String likeId = Utilities.generateLikeId(Utilities.getUserId(), videoId);
        Document document = getDatabase().getDocument(likeId);
        if (document == null) {
            Like like = new Like();
            like.setDateTime(LocalDateTime.now(ZONE_ID));
            like.setPostId(videoId);
            like.setUserId(Utilities.getUserId());
            List<String> channels = new ArrayList<>();
            channels.add("channel:" + Utilities.getUserId());
            HashMap<String, Object> likeObject = objectMapper.convertValue(like, HashMap.class);
            likeObject.put("channels", channels);
            MutableDocument likeDoc = new MutableDocument(likeId, likeObject);
            saveDocToDB(likeDoc);
        }
    }

    /**
     * A missing like is a no-op, and a failed delete is recorded, not thrown.
     */
    public void removeLike(String videoId) {
        String likeId = Utilities.generateLikeId(Utilities.getUserId(), videoId);
        Document document = getDatabase().getDocument(likeId);
        if (document != null) {
            try {
                getDatabase().delete(document);
            } catch (CouchbaseLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Existence of the derived like document means liked; any exception on the way is passed to
     * Utilities.handleError and reported as not liked.
     */
    public Boolean isLiked(String videoId) {
        try {
            String likeId = Utilities.generateLikeId(Utilities.getUserId(), videoId);
            Document document = getDatabase().getDocument(likeId);
            if (document != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utilities.handleError(ex, null);
            return false;
        }
    }


    /**
     * Deletes whatever document has this id; a missing document is ignored and a failed delete is
     * recorded.
     */
    public void removeUserVideo(String documentId) {
        Document document = getDatabase().getDocument(documentId);
        if (document != null) {
            try {
                getDatabase().delete(document);
            } catch (CouchbaseLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Favorite counterpart of removeLike, using the derived favorite id.
     */
    public void removeFavorite(String videoId) {
        String userFavoriteId = Utilities.generateUserFavoriteId(
                Utilities.getUserId(), videoId);
        Document document = getDatabase().getDocument(userFavoriteId);
        if (document != null) {
            try {
                getDatabase().delete(document);
            } catch (CouchbaseLiteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void addFavorite(UserAudio userAudio) {
        addFavorite(userAudio.getDbId());
    }

    /**
     * Creates the favorite only when none exists under the derived id, with the same channels
     * entry and UTC dateTime as addLike.
     */
    public void addFavorite(String videoId) {
        String userFavoriteId = Utilities.generateUserFavoriteId(
                Utilities.getUserId(), videoId);
        Document document = getDatabase().getDocument(userFavoriteId);
        if (document == null) {
            UserFavorite userFavorite = new UserFavorite();
            userFavorite.setDateTime(LocalDateTime.now(ZONE_ID));
            userFavorite.setPostId(videoId);
            userFavorite.setUserId(Utilities.getUserId());
            List<String> channels = new ArrayList<>();
            channels.add("channel:" + Utilities.getUserId());
            HashMap<String, Object> favoriteObject = objectMapper.convertValue(userFavorite, HashMap.class);
            favoriteObject.put("channels", channels);
            MutableDocument favoriteDoc = new MutableDocument(userFavoriteId, favoriteObject);
            saveDocToDB(favoriteDoc);
        }
    }

    /**
     * Writes an uploaded video's metadata and returns the same object. With a dbId, only the
     * listed fields are overwritten on the stored document and its other properties stay; if that
     * document is missing nothing is saved. Without a dbId a new USER::VIDEO document owned by the
     * current user is created.
     */
    public UserVideo updateVideoObject(UserVideo uploadObject) {
        List<Object> channels = new ArrayList<>();
        // Copied so that the default entry added below never changes the object's own channel
        // list.
        for(Object ch : uploadObject.getChannels()){
            channels.add(ch);
        }
        if(channels.isEmpty()) {
            channels.add("channel:" + Utilities.getUserId());
        }
        if (uploadObject.getDbId() != null) {
            Document userDocument = getDatabase().getDocument(uploadObject.getDbId());
            if (userDocument != null) {
                MutableDocument mWallOfDoc = userDocument.toMutable();
                mWallOfDoc.setLong("length", uploadObject.getLength());
                mWallOfDoc.setString("mime_type", uploadObject.getMime_type());
                mWallOfDoc.setString("name", uploadObject.getName());
                mWallOfDoc.setLong("size", uploadObject.getSize());
                mWallOfDoc.setLong("original_size", uploadObject.getOriginalSize());
                mWallOfDoc.setLong("creation", uploadObject.getCreation());
                mWallOfDoc.setString("bucket_key", uploadObject.getBucketKey());
                mWallOfDoc.setBoolean("sync", uploadObject.isSynced());
                mWallOfDoc.setArray("channels", new MutableArray(channels));
                saveDocToDB(mWallOfDoc);
            }
        } else {
            Map<String, Object> documentProperties = new HashMap<>();
            documentProperties.put("length", uploadObject.getLength());
            documentProperties.put("mime_type", uploadObject.getMime_type());
            documentProperties.put("name", uploadObject.getName());
            // A creation time of zero or less is replaced by the current time.
            documentProperties.put("creation", uploadObject.getCreation() > 0 ? uploadObject.getCreation() : Calendar.getInstance().getTimeInMillis());
            documentProperties.put("bucket_key", uploadObject.getBucketKey());
            documentProperties.put("owner", Utilities.getUserId());
            documentProperties.put("sync", uploadObject.isSynced());
            documentProperties.put("type", "USER::VIDEO");
            documentProperties.put("channels", channels);
            documentProperties.put("size", uploadObject.getSize());
            // original_size falls back to size when unset: originalSize 0 with size 5000 stores
            // original_size 5000.
            if(uploadObject.getOriginalSize() > 0) {
                documentProperties.put("original_size", uploadObject.getOriginalSize());
            }else{
                documentProperties.put("original_size", uploadObject.getSize());
            }
            MutableDocument userDocument = new MutableDocument(documentProperties);
            // dbId is set only after a successful save, so a failed save leaves it null and a
            // later call creates a new document again.
            if (saveDocToDB(userDocument)) {
                uploadObject.setDbId(userDocument.getId());
            }
        }
        return uploadObject;
    }

}
