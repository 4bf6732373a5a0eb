/*
 * Insertion-ordered map that rejects null keys and values and throws UnsupportedOperationException
 * from clear, put, putAll and remove once mutable is false. hashValue gives byte arrays a content
 * hash, so hashCode agrees with the content-based equals.
 */
package unnamed;

import com.google.protobuf.Internal;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Linked map that can be made read-only.
 *
 * Equality and hashing compare byte array values by content instead of
 * by instance.
 */
public final class ImmutableLinkedMap extends LinkedHashMap {
  public static final ImmutableLinkedMap EMPTY;

  static {
    EMPTY = new ImmutableLinkedMap();
    // The shared empty instance is locked at once, so every mutator on it throws.
    EMPTY.mutable = false;
  }

  public static int hashValue(Object value) {
    if (value instanceof byte[]) {
      byte[] _value = (byte[]) value;
      Charset charset = ProtoInternal.CHARSET;
      // Starts from the array length, then computes ret*31 + each signed byte; {1, 2} gives 2*31+1
      // = 63, then 63*31+2 = 1955. A result of 0 becomes 1.
      int ret = _value.length;
      for (int i = 0; i < _value.length; i++) {
        ret = ret * 31 + _value[i];
      }
      if (ret == 0) {
        ret = 1;
      }
      return ret;
    } else if (value instanceof Internal.EnumLite) {
      throw new UnsupportedOperationException();
    }
    return value.hashCode();
  }

  public boolean mutable;

  public ImmutableLinkedMap() {
    mutable = true;
  }

  public void checkMutable() {
    if (!mutable) {
      throw new UnsupportedOperationException();
    }
  }

  @Override
  public void clear() {
    this.checkMutable();
    super.clear();
  }

  @Override
  public Set entrySet() {
    if (this.isEmpty()) {
      // An empty map returns the immutable empty set, which callers cannot change.
      return Collections.emptySet();
    } else {
      return super.entrySet();
    }
  }

  @Override
  @SuppressWarnings("Unchecked")
  public boolean equals(Object other) {
    if (!(other instanceof Map)) {
      return false;
    } else if (this == other) {
      return true;
    }
    Map map = (Map) other;
    if (this.size() != map.size()) {
      return false;
    }
    for (Iterator it = this.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry1 = (Map.Entry) it.next();
      // Every key must be present in the other map; with equal sizes, this means the key sets
      // match.
      if (!map.containsKey(entry1.getKey())) {
        return false;
      }
      Object value1 = entry1.getValue();
      Object value2 = map.get(entry1.getKey());
      if (value1 instanceof byte[] && value2 instanceof byte[]) {
        if (!Arrays.equals((byte[]) value1, (byte[]) value2)) {
          return false;
        }
      } else {
        if (!value1.equals(value2)) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  @SuppressWarnings("Unchecked")
  public int hashCode() {
    int ret = 0;
    // Summing key^value per entry ignores order, so maps with the same entries in a different
    // order hash alike.
    for (Map.Entry entry : (Set<Map.Entry>) this.entrySet()) {
      ret += hashValue(entry.getKey()) ^ hashValue(entry.getValue());
    }
    return ret;
  }

  @Override
  @SuppressWarnings("Unchecked")
  public Object put(Object key, Object value) {
    this.checkMutable();
    Charset charset = ProtoInternal.CHARSET;
    // The mutable check comes first, then nulls are refused for both key and value.
    if (key == null) {
      throw new NullPointerException();
    } else if (value == null) {
      throw new NullPointerException();
    }
    return super.put(key, value);
  }

  @Override
  @SuppressWarnings("Unchecked")
  public void putAll(Map other) {
    this.checkMutable();
    // All source entries are checked before anything is copied, so a null anywhere leaves this map
    // unchanged.
    for (Object key : other.keySet()) {
      Charset charset = ProtoInternal.CHARSET;
      if (key == null) {
        throw new NullPointerException();
      } else if (other.get(key) == null) {
        throw new NullPointerException();
      }
    }
    super.putAll(other);
  }

  @Override
  public Object remove(Object key) {
    this.checkMutable();
    return super.remove(key);
  }

  public ImmutableLinkedMap(Map source) {
    super(source);
    // A copy starts mutable whatever the state of the source.
    mutable = true;
  }
}
