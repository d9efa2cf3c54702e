package au.gov.selreto.auth.credential.store;

/**<p>Provides the functionality to adapt a {@code SerializableStore} to a {@code DeprecatedFormattableStore}
 * or {@code InternalSerializableStore}. This {@code final} class cannot be inherited, providing convenient
 * functionality for organising and working with the adaptation methods as a group.</p>
 *
 * @see au.gov.selreto.auth.credential.store.SerializableStore
 * @see au.gov.selreto.auth.credential.store.InternalSerializableStore
 */
final class SerializableStoreAdapters {

    /**
     * Provides methods to create {@code DeprecatedFormattableStore} objects from {@code SerializableStore} objects.
     * This {@code final} class cannot be inherited.
     */
    static final class Deprecated {

        /**
         * Creates a {@code DeprecatedFormattableStore} using a {@code SerializableStore}.
         * @param store The store to format the output of
         * @return The store as a {@code DeprecatedFormattableStore}.
         * @throws IllegalArgumentException if the store is not an {@code ABRKeyStoreImpl}
         */
        static final DeprecatedFormattableStore formattableFromSerializableStore(SerializableStore store) {
            // The cast depends on ABRKeyStoreImpl also being a DeprecatedFormattableStore. Since
            // instanceof is false for null, a null store is rejected here with "null" in the
            // message.
            if (store instanceof ABRKeyStoreImpl) {
                return (DeprecatedFormattableStore)store;
            } else {
                throw new IllegalArgumentException("Can't create DeprecatedFormattableStore from of these: " + store);
            }
        }
    }

    /**
     * Provides methods to create {@code InternalSerializableStore} objects from {@code SerializableStore} objects.
     * This {@code final} class cannot be inherited.
     */
    static final class Internal {

        /**
         * Creates a {@code InternalSerializableStore} using a {@code SerializableStore}.
         * @param store The store to adapt
         * @return The store as an {@code InternalSerializableStore}.
         * @throws IllegalArgumentException if the store is not an {@code ABRKeyStoreImpl}
         * @see au.gov.selreto.auth.credential.store.InternalSerializableStore
         */
        static final InternalSerializableStore fromSerializableStore(SerializableStore store) {
            // Same rule as the deprecated adapter: only ABRKeyStoreImpl passes, and null or any
            // other SerializableStore gets IllegalArgumentException. The store is returned as the
            // same object under the narrower type.
            if (store instanceof ABRKeyStoreImpl) {
                return (InternalSerializableStore)store;
            } else {
                throw new IllegalArgumentException("Can't create InternalSerializableStore from of these: " + store);
            }
        }
    }
}
