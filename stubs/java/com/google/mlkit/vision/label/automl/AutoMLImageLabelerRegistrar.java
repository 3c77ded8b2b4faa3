// Stand-in for ML Kit AutoML image labelling (com.google.mlkit:image-labeling-automl), written
// from the callers in BriroRioDetector.kt, fragments/EditProfileFragment.java and
// worker/UploadWorker.java. The nudity model cannot be had here.
package com.google.mlkit.vision.label.automl;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.common.sdkinternal.model.RemoteModelManagerInterface;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Registers with ML Kit (through the MlKitComponentDiscoveryService meta-data in the manifest) the
 * manager RemoteModelManager asks about AutoMLImageLabelerRemoteModel. The hosted model can't be
 * fetched here, so it is never downloaded.
 */
public class AutoMLImageLabelerRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.intoSet(
                new RemoteModelManager.RemoteModelManagerRegistration(AutoMLImageLabelerRemoteModel.class, ModelManager::new),
                RemoteModelManager.RemoteModelManagerRegistration.class));
    }

    private static class ModelManager implements RemoteModelManagerInterface<AutoMLImageLabelerRemoteModel> {
        @Override
        public Task<Void> download(AutoMLImageLabelerRemoteModel model, DownloadConditions conditions) {
            return Tasks.forException(new MlKitException("Model " + model.getModelName() + " can't be downloaded", MlKitException.UNAVAILABLE));
        }

        @Override
        public Task<Void> deleteDownloadedModel(AutoMLImageLabelerRemoteModel model) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> isModelDownloaded(AutoMLImageLabelerRemoteModel model) {
            return Tasks.forResult(false);
        }

        @Override
        public Task<Set<AutoMLImageLabelerRemoteModel>> getDownloadedModels() {
            return Tasks.forResult(Collections.emptySet());
        }
    }
}
