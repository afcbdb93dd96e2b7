/*
 * Decrypts a fixed table of 110 strings when the class initializes, then turns them on demand into
 * Class, Field and Method objects through reflection. The static initializer DES-decrypts
 * length-prefixed chunks into cipherTexts. initEntries then decrypts each of those again, with its
 * own derived key, into the resolvedMembers slots. Callers pass a pair of longs, which
 * decodeEntryName turns into a slot index; on first use it XOR-decodes that slot's text into
 * memberNames. loadClass, getField and getMethod parse that text, look the member up and replace
 * the slot's string with the resolved object, so later calls skip the work.
 */
package com.jetbrains.gateway.ssh;

import com.jetbrains.gateway.ssh.deploy.LongKeyStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The four arrays of length 110 are parallel: one index names the same entry in cipherTexts,
 * decryptedStrings, resolvedMembers and memberNames.
 */
public class ClassMemberCache {
  /**
   * Each slot holds either the still-encoded text set by initEntries or, once resolved, the Class,
   * Field or Method it names. The instanceof String checks throughout tell these two states apart.
   */
  private static final Object[] resolvedMembers;
  /**
   * Decoded entry text per slot. decodeEntryName fills it lazily, except for the slots where
   * initEntries stores a primitive Class and sets the name directly.
   */
  private static final String[] memberNames;
  /**
   * Declared before the static block, so it is initialized first and the block can derive the DES
   * key from it.
   */
  private static final long key = LongKeyStore.createNode(-6672940227402028418L, -317642677787864473L, null).update(74179237317548L);
  /**
   * One chunk per index from the static initializer; each is still DES cipher text that
   * decryptString decrypts again.
   */
  private static final String[] cipherTexts;
  /**
   * Caches decryptString results by index, so each cipher text is decrypted at most once after a
   * successful call.
   */
  private static final String[] decryptedStrings;
  /**
   * Maps a thread id to an array holding a Cipher, a SecretKeyFactory and an IvParameterSpec, so
   * each thread initializes its own stateful Cipher instead of sharing one.
   */
  private static final Map cipherByThread;

  static {
    try {
      // The 64 bits of keyBits become the eight DES key bytes below, most significant byte first.
      long keyBits = key ^ 0x5ce0beae333bL;
      cipherByThread = new HashMap(13);
      Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)((int)(keyBits >>> 56));

      for(int i = 1; i < 8; ++i) {
        // Shifting left by i*8 drops the i higher bytes, and the unsigned shift by 56 keeps byte
        // i; e.g. keyBits 0x0102030405060708 gives keyBytes {1, 2, 3, 4, 5, 6, 7, 8}.
        keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
      }

      // Mode 2 is Cipher.DECRYPT_MODE; the IV is built the same way as in decryptString.
      decryptCipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // Sized for all 110 entries. count keeps running across both packed groups, so the second
      // group's chunks follow the first group's in texts.
      String[] texts = new String[110];
      int count = 0;
      // Each chunk is prefixed by its length; the first length is given directly.
      String packed = "";
      int packedLength = packed.length();
      // The char's code is the first chunk's length; '(' is 40 characters.
      char chunkLength = '(';
      // Starts at -1 because each iteration first steps past a length character. The first chunk
      // has no length character, so the pre-increment lands on index 0.
      int offset = -1;

      while(true) {
        ++offset;
        // ISO-8859-1 maps each char from 0 to 255 to one byte, turning the packed text back into
        // cipher bytes. Each chunk is a separate DES/CBC message, finished with doFinal.
        String text = decodeUtf8(decryptCipher.doFinal(packed.substring(offset, offset + chunkLength).getBytes("ISO-8859-1"))).intern();
        texts[count++] = text;
        // After a chunk, offset points at the next chunk's length character; reaching packedLength
        // ends the group.
        if ((offset += chunkLength) >= packedLength) {
          break;
        }

        chunkLength = packed.charAt(offset);
      }

      // The second group is parsed the same way, starting from its own direct first length ('H',
      // 72).
      packed = "";
      packedLength = packed.length();
      chunkLength = 'H';
      offset = -1;

      while(true) {
        ++offset;
        String text = decodeUtf8(decryptCipher.doFinal(packed.substring(offset, offset + chunkLength).getBytes("ISO-8859-1"))).intern();
        texts[count++] = text;
        if ((offset += chunkLength) >= packedLength) {
          break;
        }

        chunkLength = packed.charAt(offset);
      }

      // All four arrays must be assigned before initEntries runs: decryptString reads cipherTexts
      // and decryptedStrings, and initEntries writes memberNames.
      cipherTexts = texts;
      decryptedStrings = new String[110];
      resolvedMembers = new Object[110];
      memberNames = new String[110];
      initEntries(keyBits ^ 0x76146c030b5fL);
    } catch (Throwable thrown) {
      // Rethrows the original throwable; thrown from a static initializer, it makes class
      // initialization fail.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * The top 18 bits of the mixed value give the slot index, and bits 42 to 47 (0 to 63) choose a
   * shift from the table. The six 7-bit fields in bits 0 to 41, each minus that shift, give the
   * XOR masks applied in turn to the slot's characters.
   */
  private static int decodeEntryName(long id, long salt) {
    // salt is copied into the top 16 bits and the low bits before mixing. With salt 0, which every
    // internal loadClass call passes, id is used as is.
    long bits = id ^ (salt << 48 | salt);
    int index = (int)(bits >>> 46);
    // A name that is already decoded, or a member that is already resolved, leaves nothing to
    // decode.
    if (memberNames[index] != null) {
      return index;
    }

    Object entry = resolvedMembers[index];
    if (!(entry instanceof String)) {
      return index;
    }

    int shift;
    switch ((int)(bits >>> 42 & 63L)) {
      case 0:
        shift = 41;
        break;
      case 1:
        shift = 56;
        break;
      case 2:
        shift = 62;
        break;
      case 3:
        shift = 2;
        break;
      case 4:
        shift = 43;
        break;
      case 5:
        shift = 37;
        break;
      case 6:
        shift = 7;
        break;
      case 7:
        shift = 11;
        break;
      case 8:
        shift = 54;
        break;
      case 9:
        shift = 30;
        break;
      case 10:
        shift = 8;
        break;
      case 11:
        shift = 33;
        break;
      case 12:
        shift = 29;
        break;
      case 13:
        shift = 63;
        break;
      case 14:
        shift = 23;
        break;
      case 15:
        shift = 57;
        break;
      case 16:
        shift = 14;
        break;
      case 17:
        shift = 60;
        break;
      case 18:
        shift = 18;
        break;
      case 19:
        shift = 47;
        break;
      case 20:
        shift = 48;
        break;
      case 21:
        shift = 61;
        break;
      case 22:
        shift = 38;
        break;
      case 23:
        shift = 16;
        break;
      case 24:
        shift = 50;
        break;
      case 25:
        shift = 58;
        break;
      case 26:
        shift = 1;
        break;
      case 27:
        shift = 4;
        break;
      case 28:
        shift = 22;
        break;
      case 29:
        shift = 26;
        break;
      case 30:
        shift = 27;
        break;
      case 31:
        shift = 44;
        break;
      case 32:
        shift = 10;
        break;
      case 33:
        shift = 19;
        break;
      case 34:
        shift = 59;
        break;
      case 35:
        shift = 52;
        break;
      case 36:
        shift = 28;
        break;
      case 37:
        shift = 36;
        break;
      case 38:
        shift = 31;
        break;
      case 39:
        shift = 35;
        break;
      case 40:
        shift = 39;
        break;
      case 41:
        shift = 25;
        break;
      case 42:
        shift = 3;
        break;
      case 43:
        shift = 12;
        break;
      case 44:
        shift = 13;
        break;
      case 45:
        shift = 0;
        break;
      case 46:
        shift = 15;
        break;
      case 47:
        shift = 5;
        break;
      case 48:
        shift = 32;
        break;
      case 49:
        shift = 34;
        break;
      case 50:
        shift = 46;
        break;
      case 51:
        shift = 24;
        break;
      case 52:
        shift = 42;
        break;
      case 53:
        shift = 53;
        break;
      case 54:
        shift = 55;
        break;
      case 55:
        shift = 21;
        break;
      case 56:
        shift = 49;
        break;
      case 57:
        shift = 45;
        break;
      case 58:
        shift = 51;
        break;
      case 59:
        shift = 20;
        break;
      case 60:
        shift = 40;
        break;
      case 61:
        shift = 6;
        break;
      case 62:
        shift = 17;
        break;
      default:
        shift = 9;
        break;
    }

    int[] masks = new int[6];

    for(int i = 0; i < 6; ++i) {
      // Each mask is a 7-bit field minus the shift, wrapped into 0 to 127; e.g. field 10 with
      // shift 41 gives -31, then 97.
      int mask = (int)(bits >>> 7 * (5 - i) & 127L) - shift;
      if (mask < 0) {
        mask += 128;
      }

      masks[i] = mask;
    }

    char[] chars = ((String)entry).toCharArray();

    // The masks repeat every six characters. A zero mask stops decoding, leaving that character
    // and every later one unchanged.
    for(int i = 0; i < chars.length; ++i) {
      int mask = masks[i % masks.length];
      if (mask == 0) {
        break;
      }

      chars[i] ^= mask;
    }

    // Cached so the XOR pass runs once per slot; resolvedMembers keeps the encoded string until a
    // loader replaces it.
    memberNames[index] = new String(chars);
    return index;
  }

  /**
   * Fills every slot with a decrypted string except slots 4, 6, 10 and 14. Those get the Class
   * objects for int, void, long and boolean directly, with their names in memberNames, so
   * loadClass returns them without Class.forName, which cannot load primitive types.
   */
  private static void initEntries(long seed) {
    // Mixes the seed with another LongKeyStore value; each entry then XORs this with its own
    // constant to get its decryptString key.
    long mixedKey = LongKeyStore.createNode(-315390877705743773L, -9116604892515658957L, null).update(84800973698325L) ^ seed;
    Object[] entries = resolvedMembers;
    entries[0] = decryptString(11386, mixedKey ^ 0x2f16b0322e101bfL);
    entries[1] = decryptString(365, mixedKey ^ 0x630c27a4261aaca9L);
    entries[2] = decryptString(28191, mixedKey ^ 0x4a83ca881878c3d8L);
    entries[3] = decryptString(4872, mixedKey ^ 0x21486810049b3eceL);
    entries[4] = Integer.TYPE;
    memberNames[4] = decryptString(29639, mixedKey ^ 0x9fec6ba02815e06L);
    entries[5] = decryptString(22198, mixedKey ^ 0x35b7007246af7b76L);
    entries[6] = Void.TYPE;
    memberNames[6] = decryptString(30294, mixedKey ^ 0x78ca01d0e6275b95L);
    entries[7] = decryptString(30533, mixedKey ^ 0x85a9e0fd670da87L);
    entries[8] = decryptString(4480, mixedKey ^ 0x7a03d5a1013e3c4dL);
    entries[9] = decryptString(19078, mixedKey ^ 0x691db19e748f674aL);
    entries[10] = Long.TYPE;
    memberNames[10] = decryptString(29549, mixedKey ^ 0x4fae84162d0adea2L);
    entries[11] = decryptString(4703, mixedKey ^ 0x10f55fa8a09e3f91L);
    entries[12] = decryptString(15379, mixedKey ^ 0x2d8a786585aa91daL);
    entries[13] = decryptString(7992, mixedKey ^ 0x59bf0aeee756b2f0L);
    entries[14] = Boolean.TYPE;
    memberNames[14] = decryptString(5282, mixedKey ^ 0x451d63b6f4e8b969L);
    entries[15] = decryptString(22782, mixedKey ^ 0x1917af7a8c0df534L);
    entries[16] = decryptString(31109, mixedKey ^ 0x4844d19ee3595450L);
    entries[17] = decryptString(8501, mixedKey ^ 0x30d50e5dfabf0ce1L);
    entries[18] = decryptString(14291, mixedKey ^ 0x7a7839111edb9a04L);
    entries[19] = decryptString(14629, mixedKey ^ 0x32103a6ce46814f3L);
    entries[20] = decryptString(23398, mixedKey ^ 0x68e28d07607476b7L);
    entries[21] = decryptString(13169, mixedKey ^ 0x8ddf5cedbc01ea1L);
    entries[22] = decryptString(4213, mixedKey ^ 0x36a92ec25579bda6L);
    entries[23] = decryptString(10238, mixedKey ^ 0x4c1c5ff85e668a2cL);
    entries[24] = decryptString(16226, mixedKey ^ 0x6754bdb2de1492bfL);
    entries[25] = decryptString(26065, mixedKey ^ 0x6d2eb5e4247d480dL);
    entries[26] = decryptString(7216, mixedKey ^ 0x96cf971a564b1efL);
    entries[27] = decryptString(11554, mixedKey ^ 0x604e286ac7af80fcL);
    entries[28] = decryptString(29685, mixedKey ^ 0xd1591630e85de2cL);
    entries[29] = decryptString(16307, mixedKey ^ 0x224f512ab7b7126bL);
    entries[30] = decryptString(25558, mixedKey ^ 0x25f8a0fe3ac8ce0dL);
    entries[31] = decryptString(6175, mixedKey ^ 0x1873625b8aeb5c5L);
    entries[32] = decryptString(14868, mixedKey ^ 0x6f31b1b039ef17f1L);
    entries[33] = decryptString(32282, mixedKey ^ 0x3c005ce22d62d3feL);
    entries[34] = decryptString(4581, mixedKey ^ 0x3f4a5bd46151bc02L);
    entries[35] = decryptString(28065, mixedKey ^ 0x2678dc54111c4047L);
    entries[36] = decryptString(18536, mixedKey ^ 0x6fe7b6de760a6589L);
    entries[37] = decryptString(26372, mixedKey ^ 0x60ec5cbc19a7cae4L);
    entries[38] = decryptString(24552, mixedKey ^ 0x5087191bd5d7f20bL);
    entries[39] = decryptString(21258, mixedKey ^ 0x6bbecf4196a97ee8L);
    entries[40] = decryptString(26099, mixedKey ^ 0x6fd9478c31fec81eL);
    entries[41] = decryptString(4467, mixedKey ^ 0x3b25551fe1a33c9fL);
    entries[42] = decryptString(30320, mixedKey ^ 0x3ff5007892e6db9fL);
    entries[43] = decryptString(5106, mixedKey ^ 0x7e40cc7d6ecb3e1cL);
    entries[44] = decryptString(17450, mixedKey ^ 0x5ce6c581594de9c3L);
    entries[45] = decryptString(11462, mixedKey ^ 0x77af995d5a59012eL);
    entries[46] = decryptString(31528, mixedKey ^ 0x3336ac614d6f56c3L);
    entries[47] = decryptString(16040, mixedKey ^ 0x532e202ce4f81342L);
    entries[48] = decryptString(17179, mixedKey ^ 0x16ecf3dd2d856eeeL);
    entries[49] = decryptString(9109, mixedKey ^ 0x5e7acd7e6ecc0e61L);
    entries[50] = decryptString(6263, mixedKey ^ 0x3791d5ba02f7b580L);
    entries[51] = decryptString(27031, mixedKey ^ 0x4c04884fb3bd4461L);
    entries[52] = decryptString(8854, mixedKey ^ 0x10bee3e883090f67L);
    entries[53] = decryptString(23272, mixedKey ^ 0x774ac981fcaaf718L);
    entries[54] = decryptString(29458, mixedKey ^ 0x112acabd28c7dee1L);
    entries[55] = decryptString(7923, mixedKey ^ 0x6232baebbec53301L);
    entries[56] = decryptString(11846, mixedKey ^ 0x25d683d3e47f83bbL);
    entries[57] = decryptString(897, mixedKey ^ 0x5f2f808cc6212e7dL);
    entries[58] = decryptString(433, mixedKey ^ 0x183eda97ca39ac4eL);
    entries[59] = decryptString(23122, mixedKey ^ 0x7706fc5e5c8377acL);
    entries[60] = decryptString(8055, mixedKey ^ 0x53508ce03fe8b28eL);
    entries[61] = decryptString(17118, mixedKey ^ 0x654f8042e81c6f26L);
    entries[62] = decryptString(21316, mixedKey ^ 0x38227bd927c7ebfL);
    entries[63] = decryptString(21764, mixedKey ^ 0x69bce998a2c8f8feL);
    entries[64] = decryptString(14351, mixedKey ^ 0x5cf1b745e0d3958aL);
    entries[65] = decryptString(789, mixedKey ^ 0x3ce407f3e68cae91L);
    entries[66] = decryptString(32140, mixedKey ^ 0x5af0aea7a1c5500bL);
    entries[67] = decryptString(10893, mixedKey ^ 0x1e991e5c57a0070bL);
    entries[68] = decryptString(24206, mixedKey ^ 0x650a3a4a43d0f30fL);
    entries[69] = decryptString(11720, mixedKey ^ 0xd68915c6d778048L);
    entries[70] = decryptString(32189, mixedKey ^ 0xe74db0ccac5d03eL);
    entries[71] = decryptString(22310, mixedKey ^ 0x2f23bd7bb2b2faa4L);
    entries[72] = decryptString(32639, mixedKey ^ 0x20340827f48152f2L);
    entries[73] = decryptString(2206, mixedKey ^ 0x691e5ff7db81a512L);
    entries[74] = decryptString(29466, mixedKey ^ 0x4ff0d02bccd7de95L);
    entries[75] = decryptString(2512, mixedKey ^ 0xcb5e799941d245eL);
    entries[76] = decryptString(7623, mixedKey ^ 0x1402242bb3d2b04eL);
    entries[77] = decryptString(27589, mixedKey ^ 0x3525e124d3b7c64dL);
    entries[78] = decryptString(21366, mixedKey ^ 0x5852e17be7f7fefdL);
    entries[79] = decryptString(18817, mixedKey ^ 0x73a78d6cb843e40bL);
    entries[80] = decryptString(931, mixedKey ^ 0x39da690c2b8eae36L);
    entries[81] = decryptString(11630, mixedKey ^ 0x558e7a83f8e880faL);
    entries[82] = decryptString(679, mixedKey ^ 0x2b7cd5fdd95aaf30L);
    entries[83] = decryptString(11877, mixedKey ^ 0x268fe4022ae883f3L);
    entries[84] = decryptString(22723, mixedKey ^ 0x6d548f2762a47552L);
    entries[85] = decryptString(15601, mixedKey ^ 0x7adba517d7bc1161L);
    entries[86] = decryptString(22963, mixedKey ^ 0x3ee6a971d729f420L);
    entries[87] = decryptString(15983, mixedKey ^ 0x62a687513f613fdL);
    entries[88] = decryptString(1155, mixedKey ^ 0x3f95802cd4afa91eL);
    entries[89] = decryptString(13426, mixedKey ^ 0x3da5f79c9b9d99eeL);
    entries[90] = decryptString(5989, mixedKey ^ 0x1b09ae189a143afaL);
    entries[91] = decryptString(18814, mixedKey ^ 0x3b905b2c2dace4e0L);
    entries[92] = decryptString(21830, mixedKey ^ 0x1f410e8108bd78dfL);
    entries[93] = decryptString(30482, mixedKey ^ 0x481123c6312bda8aL);
    entries[94] = decryptString(20234, mixedKey ^ 0x27b70efded816291L);
    entries[95] = decryptString(29225, mixedKey ^ 0x4f974bacbb005fb3L);
    entries[96] = decryptString(23691, mixedKey ^ 0x3eba43dae028712eL);
    entries[97] = decryptString(21945, mixedKey ^ 0x24009a730448f81dL);
    entries[98] = decryptString(17714, mixedKey ^ 0x4fa7ef9e0f876895L);
    entries[99] = decryptString(30060, mixedKey ^ 0x33486dc67ecad8caL);
    entries[100] = decryptString(8378, mixedKey ^ 0x408c241e52cb0d1bL);
    entries[101] = decryptString(29426, mixedKey ^ 0x600344f034f0df52L);
    entries[102] = decryptString(1809, mixedKey ^ 0x7ad40cb0d42aab2L);
    entries[103] = decryptString(23193, mixedKey ^ 0x6a7d235aaa66f73bL);
    entries[104] = decryptString(10965, mixedKey ^ 0x73f3658a94e50778L);
    entries[105] = decryptString(13774, mixedKey ^ 0x1c1f93469b899862L);
    entries[106] = decryptString(19840, mixedKey ^ 0xa096049bba9e02fL);
    entries[107] = decryptString(24145, mixedKey ^ 0x3ad609a07c3573ffL);
    entries[108] = decryptString(22945, mixedKey ^ 0x51a1fe04a67bf408L);
    entries[109] = decryptString(7233, mixedKey ^ 0x32b8d7ed098a31e9L);
  }

  /**
   * Returns the cached Class when the slot is resolved. Otherwise it loads the decoded name with
   * Class.forName and stores the Class in the slot. A failure is rethrown as a RuntimeException
   * carrying only the original exception's toString text.
   */
  private static Class loadClass(long id, long salt) {
    int index = decodeEntryName(id, salt);
    Object entry = resolvedMembers[index];
    if (!(entry instanceof String)) {
      return (Class)entry;
    }

    try {
      Class loaded = Class.forName(memberNames[index]);
      resolvedMembers[index] = loaded;
      return loaded;
    } catch (Exception e) {
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * Searches only the class's own declared fields, non-public ones included; a match needs the
   * same name and the identical type Class.
   */
  private static Field findDeclaredField(Class owner, String name, Class type) {
    for (Field field : owner.getDeclaredFields()) {
      if (field.getName().equals(name) && field.getType() == type) {
        return field;
      }
    }

    return null;
  }

  /**
   * Searches owner, then its superinterfaces depth-first, and returns the first match;
   * superclasses are not visited here.
   */
  private static Field findField(Class owner, String name, Class type) {
    Field field = findDeclaredField(owner, name, type);
    if (field != null) {
      return field;
    }

    Class[] interfaces = owner.getInterfaces();
    if (interfaces != null) {
      for(int i = 0; i < interfaces.length; ++i) {
        Field inherited = findField(interfaces[i], name, type);
        if (inherited != null) {
          return inherited;
        }
      }
    }

    return null;
  }

  /**
   * Resolves and caches the field named by the slot's descriptor. It walks each class from owner
   * up to java.lang.Object, trying first that class's declared fields, then its interfaces through
   * findField.
   */
  public static Field getField(long id, long salt) {
    int index = decodeEntryName(id, salt);
    Object entry = resolvedMembers[index];
    if (entry instanceof String) {
      // Descriptor: owner class id, field name and type class id separated by '\b'.
      String descriptor = memberNames[index];
      int separator = descriptor.indexOf(8);
      // The ids are base-36 numbers passed to loadClass with salt 0, so each one names another
      // slot of the table.
      Class owner = loadClass(Long.parseLong(descriptor.substring(0, separator), 36), 0L);
      ++separator;
      int nameEnd = descriptor.indexOf(8, separator);
      String name = descriptor.substring(separator, nameEnd);
      ++nameEnd;
      Class type = loadClass(Long.parseLong(descriptor.substring(nameEnd), 36), 0L);
      Class current = owner;

      while(true) {
        Field field = findDeclaredField(current, name, type);
        if (field != null) {
          resolvedMembers[index] = field;
          return field;
        }

        Class[] interfaces = current.getInterfaces();
        if (interfaces != null) {
          for(int i = 0; i < interfaces.length; ++i) {
            Field inherited = findField(interfaces[i], name, type);
            if (inherited != null) {
              resolvedMembers[index] = inherited;
              return inherited;
            }
          }
        }

        // Reaching java.lang.Object without a match ends the search with a RuntimeException naming
        // owner, type and field.
        if (current.getName().equals("java.lang.Object")) {
          StringBuffer message = new StringBuffer();
          message.append("NoSuchFieldException in ").append(owner.getName()).append(' ').append(type.getName()).append(' ').append(name);
          throw new RuntimeException(message.toString());
        }

        current = current.getSuperclass();
        // getSuperclass returns null for interfaces and primitive types; the walk then continues
        // from the class that this fixed id resolves to.
        if (current == null) {
          current = loadClass(956696864958108L, 0L);
        }
      }
    }

    // Reached when the slot already holds a resolved Field.
    return (Field)entry;
  }

  /**
   * A match needs the same name, the identical return type, the same parameter count and identical
   * parameter Classes in order. No assignability is considered, so overloads are told apart
   * exactly.
   */
  private static Method findDeclaredMethod(Class owner, String name, Class returnType, int paramCount, Class[] paramTypes) {
    for (Method method : owner.getDeclaredMethods()) {
      if (method.getName().equals(name) && method.getReturnType() == returnType) {
        Class[] actualTypes = method.getParameterTypes();
        if (actualTypes.length == paramCount) {
          int i = 0;

          // Ends either when all paramCount types have matched or at the first mismatch, which
          // moves on to the next declared method.
          while(true) {
            if (i >= paramCount) {
              return method;
            }

            if (actualTypes[i] != paramTypes[i]) {
              break;
            }

            ++i;
          }
        }
      }
    }

    return null;
  }

  /**
   * Works like findField: owner first, then its superinterfaces depth-first.
   */
  private static Method findMethod(Class owner, String name, Class returnType, int paramCount, Class[] paramTypes) {
    Method method = findDeclaredMethod(owner, name, returnType, paramCount, paramTypes);
    if (method != null) {
      return method;
    }

    Class[] interfaces = owner.getInterfaces();
    if (interfaces != null) {
      for(int i = 0; i < interfaces.length; ++i) {
        Method inherited = findMethod(interfaces[i], name, returnType, paramCount, paramTypes);
        if (inherited != null) {
          return inherited;
        }
      }
    }

    return null;
  }

  /**
   * Resolves and caches the method named by the slot's descriptor. Methods declared on classes
   * along the whole superclass chain are tried before any interface method, so a class's method
   * wins over an interface method with the same signature.
   */
  public static Method getMethod(long id, long salt) {
    int index = decodeEntryName(id, salt);
    Object entry = resolvedMembers[index];
    if (entry instanceof String) {
      // Descriptor: owner class id, method name, parameter class ids and return class id separated by '\b'.
      String descriptor = memberNames[index];
      int separator = descriptor.indexOf(8);
      Class owner = loadClass(Long.parseLong(descriptor.substring(0, separator), 36), 0L);
      ++separator;
      int nameEnd = descriptor.indexOf(8, separator);
      String name = descriptor.substring(separator, nameEnd);
      // Counts the '\b' characters after the name. Each type id ends with one, so the count is the
      // number of type ids; e.g. "owner\bname\bA\bB\bR\b" has three, giving parameters A and B and
      // return type R.
      int typeCount = -1;
      int position = nameEnd;

      do {
        ++typeCount;
        ++position;
      } while((position = descriptor.indexOf(8, position)) > -1);

      int paramCount;
      // The last type id is the return type, so there is one fewer parameter than there are types.
      Class[] paramTypes = new Class[paramCount = typeCount - 1];
      Class returnType = null;
      int start = nameEnd + 1;

      for(int i = 0; i < typeCount; ++i) {
        int end = descriptor.indexOf(8, start);
        // Every id is loaded into returnType, and the earlier ones are also copied into
        // paramTypes; after the loop, returnType holds the last one.
        returnType = loadClass(Long.parseLong(descriptor.substring(start, end), 36), 0L);
        if (i < paramCount) {
          paramTypes[i] = returnType;
        }

        start = end + 1;
      }

      Class current = owner;

      while(true) {
        Method method = findDeclaredMethod(current, name, returnType, paramCount, paramTypes);
        if (method != null) {
          resolvedMembers[index] = method;
          return method;
        }

        if (current.getName().equals("java.lang.Object")) {
          break;
        }

        if ((current = current.getSuperclass()) == null) {
          current = loadClass(956696864958108L, 0L);
        }
      }

      // A second pass over the same chain, now trying each class's interfaces recursively through
      // findMethod.
      current = owner;

      while(true) {
        Class[] interfaces = current.getInterfaces();
        if (interfaces != null) {
          for(int i = 0; i < interfaces.length; ++i) {
            Method method = findMethod(interfaces[i], name, returnType, paramCount, paramTypes);
            if (method != null) {
              resolvedMembers[index] = method;
              return method;
            }
          }
        }

        if (current.getName().equals("java.lang.Object")) {
          break;
        }

        if ((current = current.getSuperclass()) == null) {
          current = loadClass(956696864958108L, 0L);
        }
      }

      // With no match in either pass, the message lists owner, return type, name and parameter
      // types, e.g. "NoSuchMethodException in A R m(P1, P2)".
      StringBuffer message = new StringBuffer();
      message.append("NoSuchMethodException in ").append(owner.getName()).append(' ').append(returnType.getName()).append(' ').append(name).append('(');

      int i = 0;
      while(i < paramCount) {
        message.append(paramTypes[i].getName());
        if (++i < paramCount) {
          message.append(", ");
        }
      }

      message.append(')');
      throw new RuntimeException(message.toString());
    }

    // Reached when the slot already holds a resolved Method.
    return (Method)entry;
  }

  /**
   * These overloads build argument arrays; the int and boolean overloads autobox their value to
   * Integer and Boolean.
   */
  public static Object[] packArgs() {
    return new Object[0];
  }

  public static Object[] packArgs(Object first, Object second) {
    return new Object[]{first, second};
  }

  public static Object[] packArgs(Object value) {
    return new Object[]{value};
  }

  public static Object[] packArgs(int value) {
    return new Object[]{value};
  }

  public static Object[] packArgs(boolean value) {
    return new Object[]{value};
  }

  /**
   * Keeps the values in the order given and autoboxes the ints to Integer.
   */
  public static Object[] packArgs(Object first, int second, Object third, int fourth, int fifth) {
    return new Object[]{first, second, third, fourth, fifth};
  }

  /**
   * Bytes below 192 become one char each, and bytes from 192 to 223 start a two-byte sequence.
   * Bytes from 224 up start a three-byte sequence that uses only the low four bits of the lead
   * byte.
   */
  private static String decodeUtf8(byte[] bytes) {
    int count = 0;
    int length = bytes.length;
    char[] chars = new char[length];

    for(int i = 0; i < length; ++i) {
      int lead = 255 & bytes[i];
      if (lead < 192) {
        chars[count++] = (char)lead;
      } else if (lead < 224) {
        // e.g. bytes 0xC3 0xA9 give (3 << 6) | 0x29 = 0xE9.
        char high = (char)((char)(lead & 31) << 6);
        ++i;
        chars[count++] = (char)(high | (char)(bytes[i] & 63));
      } else if (i < length - 2) {
        // A three-byte lead with fewer than two bytes after it is dropped and yields no char.
        char high = (char)((char)(lead & 15) << 12);
        ++i;
        char middle = (char)(high | (char)(bytes[i] & 63) << 6);
        ++i;
        chars[count++] = (char)(middle | (char)(bytes[i] & 63));
      }
    }

    // count can be less than length, since each multi-byte sequence yields one char.
    return new String(chars, 0, count);
  }

  /**
   * Derives the cipher-text index from id and the low 15 bits of keyBits, then decrypts that entry
   * once with a DES key built from keyBits. The result is cached in decryptedStrings.
   */
  private static String decryptString(int id, long keyBits) {
    try {
      int index = id ^ (int)(keyBits & 32767L) ^ 15296;
      if (decryptedStrings[index] == null) {
        Object[] cipherState;
        try {
          // Each thread gets its own Cipher set, created once and reused; only the key changes per
          // call.
          Long threadId = Thread.currentThread().getId();
          cipherState = (Object[])cipherByThread.get(threadId);
          if (cipherState == null) {
            cipherState = new Object[3];
            cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipherState[1] = SecretKeyFactory.getInstance("DES");
            cipherState[2] = new IvParameterSpec(new byte[8]);
            cipherByThread.put(threadId, cipherState);
          }
        } catch (Exception e) {
          throw new RuntimeException("com/jetbrains/gateway/ssh/p", e);
        }

        byte[] keyBytes = new byte[8];
        // Uses the same most-significant-first byte extraction as the static initializer.
        keyBytes[0] = (byte)((int)(keyBits >>> 56));

        for(int i = 1; i < 8; ++i) {
          keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
        }

        DESKeySpec spec = new DESKeySpec(keyBytes);
        // Re-initializing the thread's cipher with this key resets it, so the doFinal below
        // decrypts only this entry.
        SecretKey secretKey = ((SecretKeyFactory)cipherState[1]).generateSecret(spec);
        ((Cipher)cipherState[0]).init(2, secretKey, (IvParameterSpec)cipherState[2]);
        byte[] encrypted = cipherTexts[index].getBytes("ISO-8859-1");
        decryptedStrings[index] = decodeUtf8(((Cipher)cipherState[0]).doFinal(encrypted));
      }

      return decryptedStrings[index];
    } catch (Throwable thrown) {
      // Any failure, a bad key or padding included, is rethrown unchanged through sneakyThrow.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is erased, so this cast does no check and the original throwable propagates unchanged. The
    // method never returns; its RuntimeException return type only lets callers write throw
    // sneakyThrow(...).
    throw (T)thrown;
  }
}
