/*
 * Adapts a MapBuilder into a mutable Set by storing elements as the map's keys, so size, lookup,
 * iteration, insertion and removal are forwarded to backing and no element state lives here. Bulk
 * operations check for null and for mutability, then fall back to BaseMutableSet's per-element
 * defaults. build freezes backing and returns either this set or a shared empty instance.
 */
package collections.builders;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import collections.BaseMutableSet;
import collections.builders.ConstructorMarker;
import runtime.Preconditions;

public final class SetBuilder<E> extends BaseMutableSet<E> implements Set<E>, Serializable {
    private static final Companion COMPANION = new Companion(null);
    /**
     * Shared result of build when nothing was added; its backing comes from
     * MapBuilder.Companion.getEmpty().
     */
    private static final SetBuilder EMPTY = new SetBuilder(MapBuilder.Companion.getEmpty());
    private final MapBuilder<E, ?> backing;

    private static final class Companion {
        private Companion() {}

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

    public SetBuilder() {
        this(new MapBuilder());
    }

    public SetBuilder(MapBuilder<E, ?> mapBuilder) {
        Preconditions.checkNotNull(mapBuilder, "backing");
        this.backing = mapBuilder;
    }

    @Override
    public int getSize() {
        return this.backing.size();
    }

    @Override
    public boolean add(E e) {
        // addKey reports a non-negative index when the key is stored; a negative result is
        // reported as no change.
        return this.backing.addKey(e) >= 0;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        Preconditions.checkNotNull(collection, "elements");
        // Checked up front so a built set rejects the call even when the argument is empty and the
        // per-element loop would never reach add.
        this.backing.checkIsMutable();
        return super.addAll(collection);
    }

    public final Set<E> build() {
        this.backing.build();
        // Example: after three adds this returns the same object, but with none it returns EMPTY,
        // so callers cannot rely on getting this instance back.
        return size() > 0 ? this : EMPTY;
    }

    @Override
    public void clear() {
        this.backing.clear();
    }

    @Override
    public boolean contains(Object obj) {
        return this.backing.containsKey(obj);
    }

    @Override
    public boolean isEmpty() {
        return this.backing.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return this.backing.keysIterator();
    }

    @Override
    public boolean remove(Object obj) {
        return this.backing.removeKey(obj);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        Preconditions.checkNotNull(collection, "elements");
        this.backing.checkIsMutable();
        return super.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        Preconditions.checkNotNull(collection, "elements");
        this.backing.checkIsMutable();
        return super.retainAll(collection);
    }
}
