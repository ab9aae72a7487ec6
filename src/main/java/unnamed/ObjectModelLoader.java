/*
 * Lets Glide treat any model object as data that is already loaded. Glide gets the shared loader
 * from Factory.build, and buildLoadData pairs an ObjectKey of the model, which keys the cache on
 * the model's equals and hashCode, with a fetcher that passes the model itself to the data
 * callback.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Model loader that accepts any model and hands the model itself back as its data.
 */
public class ObjectModelLoader implements ModelLoader {
    private static final ObjectModelLoader instance = new ObjectModelLoader();

    public static ObjectModelLoader getInstance() {
        return instance;
    }



    @Override
    public boolean handles(Object model) {
        return true;
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return new ModelLoader.LoadData(new ObjectKey(model), new ObjectFetcher(model));
    }

    private static class ObjectFetcher implements DataFetcher {
        private final Object model;

        ObjectFetcher(Object model) {
            this.model = model;
        }

        @Override
        public Class getDataClass() {
            // The data class is the model's runtime class, so it differs from model to model
            // rather than being one fixed type.
            return model.getClass();
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback callback) {
            // Completes synchronously on the calling thread; nothing is opened or in flight, so
            // cancel and cleanup have nothing to do.
            callback.onDataReady(model);
        }

        @Override
        public void cancel() {
        }


        @Override
        public DataSource getDataSource() {
            // LOCAL, as no fetch takes place.
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory {
        private static final Factory instance = new Factory();

        public static Factory getInstance() {
            return instance;
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            // Every build returns the same shared loader, and teardown has nothing to release.
            return ObjectModelLoader.getInstance();
        }

        @Override
        public void teardown() {
        }
    }
}
