/*
 * Keeps key-value entries in a doubly linked list in insertion order, and finds a key by equals
 * through a linear scan. Iterators from iterator() register in a weak-keyed listener map. remove()
 * tells every live listener about a node before unlinking it, so an iteration in progress steps
 * past removed entries, and unreachable iterators drop out of that map on their own. The class
 * also carries static helpers that map asset category names to ids, and that choose a lifecycle
 * observer adapter for an object while caching the choice per class.
 */
package app.ui;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.LifecycleObserver;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * The keys are the registered iterators. As weak keys they vanish once an iterator is
     * unreachable, so a finished iteration needs no unregistering.
     */
    public WeakHashMap<RemovalListener<K, V>, Boolean> listeners = new WeakHashMap();
    /**
     * head is the newest entry and tail the oldest, since next links point toward older entries
     * and previous links toward newer ones. With A, B and C added in that order, head is C, tail
     * is A, and A.previous is B.
     */
    public Node<K, V> head;
    public Node<K, V> tail;
    public int size = 0;

    /**
     * Scans from the oldest entry toward the newest, so the cost grows with size, and an absent
     * key visits every node before null is returned.
     */
    protected Node<K, V> findNode(K k) {
        Node<K, V> node = this.tail;
        while (node != null && !node.key.equals(k)) {
            node = node.previous;
        }
        return node;
    }

    /**
     * When the key is present, this returns the existing value and leaves the map unchanged.
     * Otherwise it adds the pair and returns null, so a null result cannot tell a new entry from a
     * stored null value.
     */
    public V getOrAdd(K k, V v) {
        Node<K, V> findNode = findNode(k);
        if (findNode != null) {
            return findNode.value;
        }
        addLast(k, v);
        return null;
    }

    /**
     * The new node is linked in at head, the newest end. When the list is empty it becomes both
     * head and tail.
     */
    protected final Node<K, V> addLast(K k, V v) {
        Node<K, V> node = new Node(k, v);
        this.size++;
        if (this.head == null) {
            this.tail = node;
            this.head = this.tail;
            return node;
        }
        this.head.previous = node;
        node.next = this.head;
        this.head = node;
        return node;
    }

    /**
     * Returns the removed value, or null when the key is absent, in which case size and listeners
     * are untouched.
     */
    public V remove(K k) {
        Node<K, V> findNode = findNode(k);
        if (findNode == null) {
            return null;
        }
        this.size--;
        // Listeners run while the node still has its links, so an iterator standing on it can
        // still step to a neighbour.
        if (!this.listeners.isEmpty()) {
            Iterator it = this.listeners.keySet().iterator();
            while (it.hasNext()) {
                ((RemovalListener) it.next()).onNodeRemoved(findNode);
            }
        }
        // A node with no older neighbour is the tail, and one with no newer neighbour is the head.
        // The matching end moves when such a node leaves.
        if (findNode.next != null) {
            findNode.next.previous = findNode.previous;
        } else {
            this.tail = findNode.previous;
        }
        if (findNode.previous != null) {
            findNode.previous.next = findNode.next;
        } else {
            this.head = findNode.next;
        }
        findNode.previous = null;
        findNode.next = null;
        return findNode.value;
    }

    /**
     * Each call registers a new iterator as a removal listener, and that iterator walks from tail
     * to head, oldest to newest.
     */
    public Iterator<Map.Entry<K, V>> iterator() {
        ReverseIterator<K, V> reverseIterator = new ReverseIterator<>(this.tail, this.head);
        this.listeners.put(reverseIterator, Boolean.valueOf(false));
        return reverseIterator;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WeakIterableMap)) {
            return false;
        }
        WeakIterableMap weakIterableMap = (WeakIterableMap) obj;
        // Maps of different size differ without any walk. Otherwise entries are compared pairwise
        // in order with Node.equals, and both walks register iterators on their maps.
        if (this.size != weakIterableMap.size) {
            return false;
        }
        Iterator it = iterator();
        Iterator it2 = weakIterableMap.iterator();
        while (it.hasNext() && it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object next = it2.next();
            if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
                return false;
            }
        }
        if (it.hasNext() || it2.hasNext()) {
            return false;
        }
        return true;
    }

    /**
     * Renders the entries oldest first as key=value pairs, for example [A=1, B=2].
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            stringBuilder.append(it.next().toString());
            if (it.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * An entry cannot be changed, because key and value are final and setValue always throws.
     * Changing a value means removing the entry and adding it again.
     */
    public static final class Node<K, V> implements Map.Entry<K, V> {
        public Node<K, V> next;
        Node<K, V> previous;
        final K key;
        final V value;

        Node(K k, V v) {
            this.key = k;
            this.value = v;
        }

        public final K getKey() {
            return this.key;
        }

        public final V getValue() {
            return this.value;
        }

        public final V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public final String toString() {
            return this.key + "=" + this.value;
        }

        /**
         * Two nodes are equal when their keys and values are equal by equals, whatever their
         * position in the list.
         */
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node node = (Node) obj;
            if (!this.key.equals(node.key) || !this.value.equals(node.value)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Walks from a start node to an end node, both included. Subclasses choose the direction
     * through successor and predecessor. As a removal listener, it keeps current and end pointing
     * at live nodes when nodes are removed mid-walk.
     */
    public static abstract class BaseEntryIterator<K, V> implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V> {
        private Node<K, V> current;
        private Node<K, V> end;

        abstract Node<K, V> predecessor(Node<K, V> node);

        abstract Node<K, V> successor(Node<K, V> node);

        BaseEntryIterator(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.current = start;
        }

        public BaseEntryIterator() {
        }

        public boolean hasNext() {
            return this.current != null;
        }

        /**
         * If the removed node is both current and end, the walk ends. A removed end moves one step
         * back toward the start, and a removed current moves forward unless it was the end.
         * Example: walking A, B, C with current at B, removing B makes current C, while removing C
         * instead makes end B, so the next call returns B and then stops.
         */
        public final void onNodeRemoved(Node<K, V> node) {
            if (this.end == node && node == this.current) {
                this.current = null;
                this.end = null;
            }
            if (this.end == node) {
                this.end = predecessor(this.end);
            }
            if (this.current == node) {
                this.current = this.current != this.end && this.end != null ? successor(this.current) : null;
            }
        }

        /**
         * Returns the current entry and advances, setting current to null after handing out end.
         * Once exhausted, it returns null.
         */
        public Map.Entry<K, V> next() {
            Map.Entry<K, V> entry = this.current;
            this.current = this.current != this.end && this.end != null ? successor(this.current) : null;
            return entry;
        }

        /**
         * Maps category ids 1 to 11 to their names, and any other id gives unknown.
         */
        public static String categoryName(int categoryId) {
            switch (categoryId) {
                case 1:
                    return "photo";
                case 2:
                    return "video";
                case 3:
                    return "doc";
                case 4:
                    return "thumb";
                case 5:
                    return "audio";
                case 6:
                    return "poster-image";
                case 7:
                    return "webapp";
                case 8:
                    return "custom";
                case 9:
                    return "background";
                case 10:
                    return "logo";
                case 11:
                    return "channeltemplate";
                default:
                    return "unknown";
            }
        }

        /**
         * An empty name gives 30, and so does any name that is not listed.
         */
        public static int categoryId(String categoryName) {
            if (TextHelper.isEmpty(categoryName)) {
                return 30;
            }
            int index = -1;
            // The switch first picks a case by String.hashCode and then confirms with equals, so
            // only exact, case-sensitive names match.
            switch (categoryName.hashCode()) {
                case -1349088399:
                    if (categoryName.equals("custom")) {
                        index = 8;
                        break;
                    }
                    break;
                case -1332194002:
                    if (categoryName.equals("background")) {
                        index = 9;
                        break;
                    }
                    break;
                case -1241264933:
                    if (categoryName.equals("poster-image")) {
                        index = 6;
                        break;
                    }
                    break;
                case -918120835:
                    if (categoryName.equals("channeltemplate")) {
                        index = 11;
                        break;
                    }
                    break;
                case -791806387:
                    if (categoryName.equals("webapp")) {
                        index = 7;
                        break;
                    }
                    break;
                // unknown gets index 12, which has no case below, so it also maps to 30.
                case -284840886:
                    if (categoryName.equals("unknown")) {
                        index = 12;
                        break;
                    }
                    break;
                case 99640:
                    if (categoryName.equals("doc")) {
                        index = 2;
                        break;
                    }
                    break;
                case 3327403:
                    if (categoryName.equals("logo")) {
                        index = 10;
                        break;
                    }
                    break;
                case 93166550:
                    if (categoryName.equals("audio")) {
                        index = 5;
                        break;
                    }
                    break;
                case 106642994:
                    if (categoryName.equals("photo")) {
                        index = 0;
                        break;
                    }
                    break;
                case 110342614:
                    if (categoryName.equals("thumb")) {
                        index = 4;
                        break;
                    }
                    break;
                case 112202875:
                    if (categoryName.equals("video")) {
                        index = 1;
                        break;
                    }
                    break;
                // document shares id 3 with doc, so categoryName(categoryId("document")) returns
                // doc.
                case 861720859:
                    if (categoryName.equals("document")) {
                        index = 3;
                        break;
                    }
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
                case 6:
                    return 6;
                case 7:
                    return 7;
                case 8:
                    return 8;
                case 9:
                    return 9;
                case 10:
                    return 10;
                case 11:
                    return 11;
                default:
                    return 30;
            }
        }
    }

    /**
     * Follows previous links from tail toward head, which is oldest to newest. predecessor goes
     * the other way, so a removed end moves back toward the start.
     */
    static final class ReverseIterator<K, V> extends BaseEntryIterator<K, V> {
        ReverseIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        final Node<K, V> successor(Node<K, V> node) {
            return node.previous;
        }

        final Node<K, V> predecessor(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * Follows next links, which run from newest toward oldest when the walk starts at head.
     */
    public static final class ForwardIterator<K, V> extends BaseEntryIterator<K, V> {
        public ForwardIterator(Node<K, V> start, Node<K, V> end) {
            super(start, end);
        }

        final Node<K, V> successor(Node<K, V> node) {
            return node.next;
        }

        final Node<K, V> predecessor(Node<K, V> node) {
            return node.previous;
        }
    }

    /**
     * Told of each node just before WeakIterableMap.remove unlinks it.
     */
    public interface RemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    /**
     * Walks the nodes of the given map from tail toward head, starting at the map's current tail
     * on the first call to next. If the current node is removed, the walk steps back to its older
     * neighbour. If there is no older neighbour, first is set again, so the following next starts
     * from the new tail. The static helpers decide how an object is adapted into a
     * GenericLifecycleObserver.
     */
    public final class ObserverAdapterIterator implements Iterator<Node<K, V>>, RemovalListener<K, V> {
        /**
         * Per-class caches shared by every caller. adapterTypeCache holds each computed type, and
         * constructorCache holds the generated-adapter constructors for each class of type 2. No
         * entry is ever removed.
         */
        private static Map<Class, Integer> adapterTypeCache = new HashMap();
        private static Map<Class, List<Constructor<? extends GeneratedAdapter>>> constructorCache = new HashMap();
        private Node<K, V> current;
        private boolean first;
        private WeakIterableMap map;

        private ObserverAdapterIterator(WeakIterableMap weakIterableMap) {
            this.map = weakIterableMap;
            this.first = true;
        }

        public ObserverAdapterIterator(WeakIterableMap weakIterableMap, byte b) {
            this(weakIterableMap);
        }

        public ObserverAdapterIterator() {
        }

        /**
         * Before the first next there is a next only when the map is non-empty. After that, there
         * is one only when the current node has a newer neighbour.
         */
        public final boolean hasNext() {
            if (this.first) {
                if (this.map.tail != null) {
                    return true;
                }
                return false;
            } else if (this.current == null || this.current.previous == null) {
                return false;
            } else {
                return true;
            }
        }

        public final Node<K, V> next() {
            if (this.first) {
                this.first = false;
                this.current = this.map.tail;
            } else {
                this.current = this.current != null ? this.current.previous : null;
            }
            return this.current;
        }

        /**
         * Example: walking A, B, C with current at B, removing B sets current to A. Once B is
         * unlinked, A.previous is C, so next returns C.
         */
        public final void onNodeRemoved(Node<K, V> node) {
            if (node == this.current) {
                this.current = this.current.next;
                this.first = this.current == null;
            }
        }

        /**
         * Objects of type 2 get their generated adapters, wrapped alone when there is one and in a
         * composite when there are several. Any other object falls back to a reflective observer.
         */
        public static GenericLifecycleObserver createAdapter(Object object) {
            if (object instanceof FullLifecycleObserver) {
                return new FullLifecycleObserverAdapter((FullLifecycleObserver) object);
            }
            if (object instanceof GenericLifecycleObserver) {
                return (GenericLifecycleObserver) object;
            }
            Class cls = object.getClass();
            if (getAdapterType(cls) == 2) {
                List constructors = constructorCache.get(cls);
                if (constructors.size() == 1) {
                    GeneratedAdapter adapter = createGeneratedAdapter((Constructor) constructors.get(0), object);
                    return new SingleGeneratedAdapterObserver(adapter);
                }
                GeneratedAdapter[] adapters = new GeneratedAdapter[constructors.size()];
                for (int i = 0; i < constructors.size(); i++) {
                    adapters[i] = createGeneratedAdapter((Constructor) constructors.get(i), object);
                }
                return new CompositeGeneratedAdaptersObserver(adapters);
            }
            return new ReflectiveGenericLifecycleObserver(object);
        }

        /**
         * Every reflection failure is rethrown unchecked, so an adapter that cannot be built makes
         * createAdapter fail.
         */
        private static GeneratedAdapter createGeneratedAdapter(Constructor<? extends GeneratedAdapter> constructor, Object observer) {
            try {
                return constructor.newInstance(new Object[]{observer});
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Derives the adapter class name from the canonical name relative to the package, with
         * dots replaced by underscores. For example, com.x.Outer.Inner becomes
         * com.x.Outer_Inner_LifecycleAdapter. The lookup needs a constructor taking cls. A missing
         * class gives null, while a class without that constructor throws.
         */
        private static Constructor<? extends GeneratedAdapter> findAdapterConstructor(Class<?> cls) {
            try {
                Package packageR = cls.getPackage();
                String canonicalName = cls.getCanonicalName();
                String name = packageR != null ? packageR.getName() : "";
                if (!name.isEmpty()) {
                    canonicalName = canonicalName.substring(name.length() + 1);
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(canonicalName.replace(".", "_"));
                stringBuilder.append("_LifecycleAdapter");
                String adapterName = stringBuilder.toString();
                if (!name.isEmpty()) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(name);
                    stringBuilder2.append(".");
                    stringBuilder2.append(adapterName);
                    adapterName = stringBuilder2.toString();
                }
                Constructor declaredConstructor = Class.forName(adapterName).getDeclaredConstructor(new Class[]{cls});
                if (!declaredConstructor.isAccessible()) {
                    declaredConstructor.setAccessible(true);
                }
                return declaredConstructor;
            } catch (ClassNotFoundException e) {
                return null;
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The type of each class is computed once and then reused from adapterTypeCache.
         */
        private static int getAdapterType(Class<?> cls) {
            if (adapterTypeCache.containsKey(cls)) {
                return adapterTypeCache.get(cls).intValue();
            }
            int computeAdapterType = computeAdapterType(cls);
            adapterTypeCache.put(cls, Integer.valueOf(computeAdapterType));
            return computeAdapterType;
        }

        /**
         * Returns 2 when generated adapters cover the class, and 1 otherwise. A class with no
         * canonical name, or with its own lifecycle methods according to ObserverMethodsCache, is
         * 1 straight away.
         */
        private static int computeAdapterType(Class<?> cls) {
            if (cls.getCanonicalName() == null) {
                return 1;
            }
            Constructor<? extends GeneratedAdapter> findAdapterConstructor = findAdapterConstructor(cls);
            if (findAdapterConstructor != null) {
                constructorCache.put(cls, Collections.singletonList(findAdapterConstructor));
                return 2;
            } else if (ObserverMethodsCache.instance.hasLifecycleMethods(cls)) {
                return 1;
            } else {
                List<Constructor<? extends GeneratedAdapter>> adapterConstructors = null;
                Class superclass = cls.getSuperclass();
                // Adapters are gathered from the superclass and from each interface that is a
                // LifecycleObserver. Any such supertype of type 1 makes the whole class type 1.
                if (superclass != null && LifecycleObserver.class.isAssignableFrom(superclass)) {
                    if (getAdapterType(superclass) == 1) {
                        return 1;
                    }
                    adapterConstructors = new ArrayList<>(constructorCache.get(superclass));
                }
                for (Class implemented : cls.getInterfaces()) {
                    if (implemented != null && LifecycleObserver.class.isAssignableFrom(implemented)) {
                        if (getAdapterType(implemented) == 1) {
                            return 1;
                        }
                        if (adapterConstructors == null) {
                            adapterConstructors = new ArrayList<>();
                        }
                        adapterConstructors.addAll(constructorCache.get(implemented));
                    }
                }
                // No LifecycleObserver supertype contributed adapters.
                if (adapterConstructors == null) {
                    return 1;
                }
                // The combined list is cached, so createAdapter builds one adapter per
                // constructor. For example, it builds two when a superclass and an interface each
                // have a generated adapter.
                constructorCache.put(cls, adapterConstructors);
                return 2;
            }
        }
    }
}
