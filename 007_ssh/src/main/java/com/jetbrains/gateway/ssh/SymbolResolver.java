/*
 * Resolves classes, fields and methods from pairs of long keys, for reflective use by other code,
 * using tables that are decrypted in two DES passes. Class initialization decrypts packed records
 * with a key derived from seed into cipherTexts, then initEntries decrypts the entry for each slot
 * a second time with a key of its own and stores the result, still masked, in resolvedCache. On
 * lookup, slotIndex picks a slot from the key pair and removes a XOR mask to get a descriptor.
 * resolveClass, resolveField and resolveMethod parse that descriptor, search reflectively, and
 * replace the slot's String with the result, so later calls with the same keys return the cached
 * object. The packArgs overloads build argument arrays for reflective calls.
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

public class SymbolResolver {
    /**
     * Maps a thread id (a boxed Long) to that thread's Cipher, SecretKeyFactory and
     * IvParameterSpec, in that order. decryptEntry reads the three by index and reuses one cipher
     * per thread instead of creating one per call.
     */
    private static final Map threadArgsCache;
    /**
     * Holds the records produced by the static initializer's first DES pass, one byte per char.
     * Each is still ciphertext, which decryptEntry decrypts a second time with a key for that
     * entry.
     */
    private static final String[] cipherTexts;
    /**
     * Has one slot per entry, 110 in all. A slot holds a masked descriptor String until
     * resolveClass, resolveField or resolveMethod replaces it with the Class, Field or Method it
     * names; the four primitive slots hold a Class from the start. The instanceof String tests
     * throughout are what tell an unresolved slot from a resolved one.
     */
    private static final Object[] resolvedCache;
    /**
     * Computed once during class initialization from LongKeyStore. Because it is declared above
     * the static block, it is assigned before that block reads it, since static initializers run
     * in textual order.
     */
    private static final long seed = LongKeyStore.createNode(-9121472828742654734L, -84091919809989158L, null).update(268232407485679L);
    /**
     * Holds the unmasked descriptor text for each slot, written lazily by slotIndex, or directly
     * by initEntries for the primitive slots. A non-null entry makes slotIndex skip decoding.
     */
    private static final String[] descriptors;
    /**
     * Caches the second-pass plaintexts by the index decryptEntry derives, so a record is
     * decrypted once and then served from here.
     */
    private static final String[] decryptedCache;

    /*
     * Derives the slot from the key pair and decodes its descriptor on first use.
     */
    private static int slotIndex(long l, long l2) {
        // With l2 of 0, which every caller in this class passes, l3 is just l. A non-zero l2 is
        // XORed into the high bits (shifted left by 48) and into the low bits together.
        long l3 = l ^ (l2 << 48 | l2);
        // The top 18 bits of l3 pick the slot. Keys must be built so that this is below 110, the
        // size of the arrays, or the array reads below throw ArrayIndexOutOfBoundsException.
        int n = (int)(l3 >>> 46);
        // A slot decoded before returns at once, so the XOR below is applied only once per slot.
        if (descriptors[n] != null) {
            return n;
        }
        Object object = resolvedCache[n];
        // Slots already holding a Class, Field or Method, including the primitive slots set in
        // initEntries, have nothing to decode.
        if (!(object instanceof String)) {
            return n;
        }
        int n2;
        // Bits 42 to 47 of l3 give a selector from 0 to 63, and this table maps the 64 selectors
        // one to one onto the offsets 0 to 63. For example, selector 0 gives 15, and the default
        // case covers selector 63, giving 47.
        switch ((int)(l3 >>> 42 & 63L)) {
            case 0: {
                n2 = 15;
                break;
            }
            case 1: {
                n2 = 3;
                break;
            }
            case 2: {
                n2 = 42;
                break;
            }
            case 3: {
                n2 = 37;
                break;
            }
            case 4: {
                n2 = 45;
                break;
            }
            case 5: {
                n2 = 6;
                break;
            }
            case 6: {
                n2 = 49;
                break;
            }
            case 7: {
                n2 = 38;
                break;
            }
            case 8: {
                n2 = 57;
                break;
            }
            case 9: {
                n2 = 13;
                break;
            }
            case 10: {
                n2 = 7;
                break;
            }
            case 11: {
                n2 = 1;
                break;
            }
            case 12: {
                n2 = 61;
                break;
            }
            case 13: {
                n2 = 9;
                break;
            }
            case 14: {
                n2 = 8;
                break;
            }
            case 15: {
                n2 = 21;
                break;
            }
            case 16: {
                n2 = 29;
                break;
            }
            case 17: {
                n2 = 46;
                break;
            }
            case 18: {
                n2 = 27;
                break;
            }
            case 19: {
                n2 = 51;
                break;
            }
            case 20: {
                n2 = 18;
                break;
            }
            case 21: {
                n2 = 10;
                break;
            }
            case 22: {
                n2 = 33;
                break;
            }
            case 23: {
                n2 = 53;
                break;
            }
            case 24: {
                n2 = 20;
                break;
            }
            case 25: {
                n2 = 41;
                break;
            }
            case 26: {
                n2 = 59;
                break;
            }
            case 27: {
                n2 = 25;
                break;
            }
            case 28: {
                n2 = 60;
                break;
            }
            case 29: {
                n2 = 11;
                break;
            }
            case 30: {
                n2 = 58;
                break;
            }
            case 31: {
                n2 = 22;
                break;
            }
            case 32: {
                n2 = 4;
                break;
            }
            case 33: {
                n2 = 34;
                break;
            }
            case 34: {
                n2 = 63;
                break;
            }
            case 35: {
                n2 = 62;
                break;
            }
            case 36: {
                n2 = 17;
                break;
            }
            case 37: {
                n2 = 24;
                break;
            }
            case 38: {
                n2 = 40;
                break;
            }
            case 39: {
                n2 = 14;
                break;
            }
            case 40: {
                n2 = 56;
                break;
            }
            case 41: {
                n2 = 19;
                break;
            }
            case 42: {
                n2 = 54;
                break;
            }
            case 43: {
                n2 = 16;
                break;
            }
            case 44: {
                n2 = 23;
                break;
            }
            case 45: {
                n2 = 50;
                break;
            }
            case 46: {
                n2 = 44;
                break;
            }
            case 47: {
                n2 = 12;
                break;
            }
            case 48: {
                n2 = 52;
                break;
            }
            case 49: {
                n2 = 2;
                break;
            }
            case 50: {
                n2 = 32;
                break;
            }
            case 51: {
                n2 = 39;
                break;
            }
            case 52: {
                n2 = 5;
                break;
            }
            case 53: {
                n2 = 26;
                break;
            }
            case 54: {
                n2 = 35;
                break;
            }
            case 55: {
                n2 = 43;
                break;
            }
            case 56: {
                n2 = 0;
                break;
            }
            case 57: {
                n2 = 48;
                break;
            }
            case 58: {
                n2 = 36;
                break;
            }
            case 59: {
                n2 = 31;
                break;
            }
            case 60: {
                n2 = 55;
                break;
            }
            case 61: {
                n2 = 30;
                break;
            }
            case 62: {
                n2 = 28;
                break;
            }
            default: {
                n2 = 47;
            }
        }
        int n3 = n2;
        // Builds six XOR keys from the six 7-bit groups in the low 42 bits of l3, most significant
        // group first, each reduced by the offset modulo 128.
        int[] nArray = new int[6];
        for (int i = 0; i < nArray.length; ++i) {
            // For example, a group of 10 with an offset of 15 gives -5, which the wrap below turns
            // into 123; every key stays in the range 0 to 127.
            int n4 = (int)(l3 >>> 7 * (5 - i) & 0x7FL) - n3;
            if (n4 < 0) {
                n4 = n4 + 128;
            }
            nArray[i] = n4;
        }
        char[] cArray = ((String)object).toCharArray();
        // The keys are applied cyclically, so character i uses key i mod 6. The first zero key
        // ends the loop, leaving that character and every one after it unchanged.
        for (int i = 0; i < cArray.length; ++i) {
            int n4 = nArray[i % nArray.length];
            if (n4 == 0) break;
            cArray[i] = (char)(cArray[i] ^ n4);
        }
        // Only descriptors is written; resolvedCache[n] keeps its String, so the resolve methods
        // still see the slot as unresolved.
        SymbolResolver.descriptors[n] = new String(cArray);
        return n;
    }

    private static void initEntries(long l) {
        // Mixes a second value derived from LongKeyStore into the key passed from the static
        // block; every entry key below is a constant XORed with this result.
        l ^= LongKeyStore.createNode(-84091919558463142L, -7903093752195926640L, null).update(259053769809772L);
        // The two arguments together select the cipherTexts record and supply its DES key, as
        // traced in decryptEntry. The result is stored still masked, for slotIndex to unmask on
        // first lookup.
        resolvedCache[0] = SymbolResolver.decryptEntry(5573, 0x75C4E2C0E6FC69F6L ^ l);
        resolvedCache[1] = SymbolResolver.decryptEntry(13367, 0x132E9DE5AE1A4805L ^ l);
        resolvedCache[2] = SymbolResolver.decryptEntry(19672, 0x78AC2F614788B0E9L ^ l);
        resolvedCache[3] = SymbolResolver.decryptEntry(17830, 0x6AD8DA1EC759B996L ^ l);
        // Class.forName cannot load primitive types, so the four primitive slots hold their Class
        // directly. Their descriptor is set right after, which makes slotIndex return without
        // decoding them.
        resolvedCache[4] = Integer.TYPE;
        SymbolResolver.descriptors[4] = SymbolResolver.decryptEntry(14756, 0x205A837394714593L ^ l);
        resolvedCache[5] = SymbolResolver.decryptEntry(11740, 0x771A3515113D51EAL ^ l);
        resolvedCache[6] = Void.TYPE;
        SymbolResolver.descriptors[6] = SymbolResolver.decryptEntry(11873, 0x5DBBD96000E25254L ^ l);
        resolvedCache[7] = SymbolResolver.decryptEntry(10426, 0x2C726E7991B8548EL ^ l);
        resolvedCache[8] = SymbolResolver.decryptEntry(4584, 0x2CCAA95653D56DD3L ^ l);
        resolvedCache[9] = SymbolResolver.decryptEntry(1438, 0x418B5C6992F1F9A4L ^ l);
        resolvedCache[10] = Long.TYPE;
        SymbolResolver.descriptors[10] = SymbolResolver.decryptEntry(32119, 0x606879320523014EL ^ l);
        resolvedCache[11] = SymbolResolver.decryptEntry(30817, 0x7B92E07F0DFC0459L ^ l);
        resolvedCache[12] = SymbolResolver.decryptEntry(16279, 0x5116105B731D43A8L ^ l);
        resolvedCache[13] = SymbolResolver.decryptEntry(9127, 0x3C250BB1D6C9DF99L ^ l);
        resolvedCache[14] = Boolean.TYPE;
        SymbolResolver.descriptors[14] = SymbolResolver.decryptEntry(29767, 0x6447C52B694D887AL ^ l);
        resolvedCache[15] = SymbolResolver.decryptEntry(24420, 0x254D54CB1E762358L ^ l);
        resolvedCache[16] = SymbolResolver.decryptEntry(28616, 0x1DC84CC7AB1D13EBL ^ l);
        resolvedCache[17] = SymbolResolver.decryptEntry(5783, 0x62569E60EB7C6AB5L ^ l);
        resolvedCache[18] = SymbolResolver.decryptEntry(20356, 0x16CA42CF08B2B3A5L ^ l);
        resolvedCache[19] = SymbolResolver.decryptEntry(14867, 0x1F0B5AFA82544633L ^ l);
        resolvedCache[20] = SymbolResolver.decryptEntry(16092, 0x40464F1A2AAC2FBL ^ l);
        resolvedCache[21] = SymbolResolver.decryptEntry(15500, 0x7CE128CCDCFDC0AAL ^ l);
        resolvedCache[22] = SymbolResolver.decryptEntry(26842, 0x4CA20F981AF314FFL ^ l);
        resolvedCache[23] = SymbolResolver.decryptEntry(13121, 0x72583DA9BDAA4F65L ^ l);
        resolvedCache[24] = SymbolResolver.decryptEntry(18960, 0x50165F8208C7B63BL ^ l);
        resolvedCache[25] = SymbolResolver.decryptEntry(26901, 0x22D1F96D4598953FL ^ l);
        resolvedCache[26] = SymbolResolver.decryptEntry(25193, 0x410ACF08DA79E40L ^ l);
        resolvedCache[27] = SymbolResolver.decryptEntry(32393, 0x5458593AD56382A1L ^ l);
        resolvedCache[28] = SymbolResolver.decryptEntry(16634, 0x4B164CF7DABF3CD5L ^ l);
        resolvedCache[29] = SymbolResolver.decryptEntry(12700, 0x76929DC0572CDB2L ^ l);
        resolvedCache[30] = SymbolResolver.decryptEntry(32617, 0x36BE0D7207C78344L ^ l);
        resolvedCache[31] = SymbolResolver.decryptEntry(14204, 0x2EF6058E47004B50L ^ l);
        resolvedCache[32] = SymbolResolver.decryptEntry(7258, 0x17520A9AEE52E049L ^ l);
        resolvedCache[33] = SymbolResolver.decryptEntry(6644, 0x1286EC9514D6E5E6L ^ l);
        resolvedCache[34] = SymbolResolver.decryptEntry(9521, 0x78D7C7EDAA58D920L ^ l);
        resolvedCache[35] = SymbolResolver.decryptEntry(18897, 0x39ECF78B56C0B5C1L ^ l);
        resolvedCache[36] = SymbolResolver.decryptEntry(28952, 0x404B998BAF5D0D0FL ^ l);
        resolvedCache[37] = SymbolResolver.decryptEntry(704, 0x7B5766B7C206FED6L ^ l);
        resolvedCache[38] = SymbolResolver.decryptEntry(16297, 0x7A5B67A1F5C643BCL ^ l);
        resolvedCache[39] = SymbolResolver.decryptEntry(30061, 0x7DFD15D752838979L ^ l);
        resolvedCache[40] = SymbolResolver.decryptEntry(19450, 0x603EBF7C726EB7E1L ^ l);
        resolvedCache[41] = SymbolResolver.decryptEntry(2571, 0x7B1727FFE5D0F611L ^ l);
        resolvedCache[42] = SymbolResolver.decryptEntry(10031, 0x5A8B673F6CC95B36L ^ l);
        resolvedCache[43] = SymbolResolver.decryptEntry(31929, 0x3CAE359A30BF00A1L ^ l);
        resolvedCache[44] = SymbolResolver.decryptEntry(13804, 0x2A3E0B30C62AC9F3L ^ l);
        resolvedCache[45] = SymbolResolver.decryptEntry(10466, 0x2FE7E990C94354FCL ^ l);
        resolvedCache[46] = SymbolResolver.decryptEntry(28123, 0x5CB0E22C6EEF11C6L ^ l);
        resolvedCache[47] = SymbolResolver.decryptEntry(18528, 0x3B2CF5809BB1B47CL ^ l);
        resolvedCache[48] = SymbolResolver.decryptEntry(1135, 0x191956FBA7BC786CL ^ l);
        resolvedCache[49] = SymbolResolver.decryptEntry(31430, 0x6DCFED6C6C0506C4L ^ l);
        resolvedCache[50] = SymbolResolver.decryptEntry(32084, 0x706A86BE45468155L ^ l);
        resolvedCache[51] = SymbolResolver.decryptEntry(1982, 0x56EA6F342C3CFBBEL ^ l);
        resolvedCache[52] = SymbolResolver.decryptEntry(3116, 0x785D58C41BD7F02BL ^ l);
        resolvedCache[53] = SymbolResolver.decryptEntry(6860, 0x61C077A0A5FE6CAL ^ l);
        resolvedCache[54] = SymbolResolver.decryptEntry(21264, 0x26E96A7D8972AF15L ^ l);
        resolvedCache[55] = SymbolResolver.decryptEntry(15730, 0x16C6E3266861C176L ^ l);
        resolvedCache[56] = SymbolResolver.decryptEntry(8136, 0x75DE3C866C79E3C3L ^ l);
        resolvedCache[57] = SymbolResolver.decryptEntry(22015, 0x7B7E3F02146A29F5L ^ l);
        resolvedCache[58] = SymbolResolver.decryptEntry(20020, 0x199D9863981FB23DL ^ l);
        resolvedCache[59] = SymbolResolver.decryptEntry(25022, 0x1BB23786EB4B9DB6L ^ l);
        resolvedCache[60] = SymbolResolver.decryptEntry(10048, 0x675E1E8BCA1FDB4FL ^ l);
        resolvedCache[61] = SymbolResolver.decryptEntry(27882, 0x2B6050EECF6510E4L ^ l);
        resolvedCache[62] = SymbolResolver.decryptEntry(24070, 0x75F2DBDCB6C4220BL ^ l);
        resolvedCache[63] = SymbolResolver.decryptEntry(6026, 0x67C82E86E4786B86L ^ l);
        resolvedCache[64] = SymbolResolver.decryptEntry(25452, 0x71003AEF98719F1FL ^ l);
        resolvedCache[65] = SymbolResolver.decryptEntry(19448, 0x2B0606862EC1378AL ^ l);
        resolvedCache[66] = SymbolResolver.decryptEntry(15136, 0x54DE6386BEBB4751L ^ l);
        resolvedCache[67] = SymbolResolver.decryptEntry(13973, 0x6B1467DBD88BCAE5L ^ l);
        resolvedCache[68] = SymbolResolver.decryptEntry(12013, 0x3E59F4226FB5D29AL ^ l);
        resolvedCache[69] = SymbolResolver.decryptEntry(26631, 0x71347EFC4FB49471L ^ l);
        resolvedCache[70] = SymbolResolver.decryptEntry(31933, 0x3C1F76B115FE80C8L ^ l);
        resolvedCache[71] = SymbolResolver.decryptEntry(32252, 0x2145F1BA19AE0188L ^ l);
        resolvedCache[72] = SymbolResolver.decryptEntry(11344, 0x912992593CE502BL ^ l);
        resolvedCache[73] = SymbolResolver.decryptEntry(28899, 0x633AF99DC1EA0C99L ^ l);
        resolvedCache[74] = SymbolResolver.decryptEntry(7625, 0x22326AA025A2E1B0L ^ l);
        resolvedCache[75] = SymbolResolver.decryptEntry(31778, 0x4BBABE9F80E3005AL ^ l);
        resolvedCache[76] = SymbolResolver.decryptEntry(30842, 0x3522AF8CCABD8405L ^ l);
        resolvedCache[77] = SymbolResolver.decryptEntry(8888, 0x7E548BDBE86DDEC6L ^ l);
        resolvedCache[78] = SymbolResolver.decryptEntry(11138, 0xD18CE47EA1A57FFL ^ l);
        resolvedCache[79] = SymbolResolver.decryptEntry(17767, 0x776C7D0224C7391BL ^ l);
        resolvedCache[80] = SymbolResolver.decryptEntry(17603, 0x5BE46FB90E5338A0L ^ l);
        resolvedCache[81] = SymbolResolver.decryptEntry(5975, 0x1C7AE1498E38EB35L ^ l);
        resolvedCache[82] = SymbolResolver.decryptEntry(31055, 0x6736438AE775052EL ^ l);
        resolvedCache[83] = SymbolResolver.decryptEntry(16562, 0x6693A6144A8BCD2L ^ l);
        resolvedCache[84] = SymbolResolver.decryptEntry(1869, 0x3445E627973B7B2AL ^ l);
        resolvedCache[85] = SymbolResolver.decryptEntry(22366, 0x3DE5641EA188AB38L ^ l);
        resolvedCache[86] = SymbolResolver.decryptEntry(3781, 0x6CA46FC3EADEF2A0L ^ l);
        resolvedCache[87] = SymbolResolver.decryptEntry(3848, 0x609E22B99802F36CL ^ l);
        resolvedCache[88] = SymbolResolver.decryptEntry(12892, 0x5F8DFE5D5F96CE37L ^ l);
        resolvedCache[89] = SymbolResolver.decryptEntry(21660, 0x4E8B0770397A28F6L ^ l);
        resolvedCache[90] = SymbolResolver.decryptEntry(1333, 0x1E7C8DBB5A9C795CL ^ l);
        resolvedCache[91] = SymbolResolver.decryptEntry(19763, 0x3FDFCD4CDB90B15BL ^ l);
        resolvedCache[92] = SymbolResolver.decryptEntry(10622, 0x3F4488B6472F5511L ^ l);
        resolvedCache[93] = SymbolResolver.decryptEntry(14627, 0x112237FBF768C54DL ^ l);
        resolvedCache[94] = SymbolResolver.decryptEntry(6227, 0x78BB502FA1C3E43EL ^ l);
        resolvedCache[95] = SymbolResolver.decryptEntry(23572, 0x3F36E3DB6AC2A078L ^ l);
        resolvedCache[96] = SymbolResolver.decryptEntry(22074, 0x19F075E0C03F2A69L ^ l);
        resolvedCache[97] = SymbolResolver.decryptEntry(13811, 0x2F365C170CB4C9A1L ^ l);
        resolvedCache[98] = SymbolResolver.decryptEntry(1547, 0x3A7CFE4C2033FA5AL ^ l);
        resolvedCache[99] = SymbolResolver.decryptEntry(12465, 0x6D9D2D6C84A1CCE1L ^ l);
        resolvedCache[100] = SymbolResolver.decryptEntry(21698, 0x797A965855A3A895L ^ l);
        resolvedCache[101] = SymbolResolver.decryptEntry(5069, 0x680C2D857B45EF9BL ^ l);
        resolvedCache[102] = SymbolResolver.decryptEntry(20031, 0x677304345E3DB26AL ^ l);
        resolvedCache[103] = SymbolResolver.decryptEntry(28616, 0x206FC1C5ADEF939CL ^ l);
        resolvedCache[104] = SymbolResolver.decryptEntry(570, 0x5727AFB1343E7E61L ^ l);
        resolvedCache[105] = SymbolResolver.decryptEntry(14496, 0x762E9C23FCDE44FAL ^ l);
        resolvedCache[106] = SymbolResolver.decryptEntry(28357, 0x44971DF7AFC6129CL ^ l);
        resolvedCache[107] = SymbolResolver.decryptEntry(11515, 0x22045A2E339ED0A3L ^ l);
        resolvedCache[108] = SymbolResolver.decryptEntry(17376, 0x563A2E4E3D753FBFL ^ l);
        resolvedCache[109] = SymbolResolver.decryptEntry(7336, 0x59C3632552B60F6L ^ l);
    }

    /**
     * Callers in this class pass 0 as the second key, so the first key alone, parsed from a
     * descriptor, chooses the slot.
     */
    private static Class resolveClass(long l, long l2) {
        Class clazz;
        int n = SymbolResolver.slotIndex(l, l2);
        Object object2 = resolvedCache[n];
        // Only an unresolved slot is loaded. Class.forName uses this class's loader and
        // initializes the loaded class, and the Class then replaces the String so later calls skip
        // the lookup.
        try {
            if (object2 instanceof String) {
                clazz = Class.forName(descriptors[n]);
                resolvedCache[n] = clazz;
                return clazz;
            }
        }
        catch (Exception exception) {
            // Any failure, such as ClassNotFoundException, is rethrown carrying only its toString
            // text, so the original exception is not kept as a cause.
            throw new RuntimeException(exception.toString());
        }
        // A resolved slot is cast to Class, so the slot chosen must be a class entry; a slot
        // already resolved to a Field or Method makes this cast throw ClassCastException.
        clazz = (Class)object2;
        return clazz;
    }

    /**
     * Matches by exact name and by identity of the declared type, not by assignability. It returns
     * the first match in getDeclaredFields order, or null.
     */
    private static Field findDeclaredField(Class clazz, String string, Class clazz2) {
        Field[] fieldArray = clazz.getDeclaredFields();
        for (int i = 0; i < fieldArray.length; ++i) {
            Field field = fieldArray[i];
            if (!field.getName().equals(string) || field.getType() != clazz2) continue;
            return field;
        }
        return null;
    }

    /**
     * Searches the class's own fields, then each of its interfaces depth-first in declaration
     * order. Superclasses are not visited here; resolveField walks them itself.
     */
    private static Field findField(Class clazz, String string, Class clazz2) {
        int n;
        Class clazz3;
        Field field = SymbolResolver.findDeclaredField(clazz, string, clazz2);
        if (field != null) {
            return field;
        }
        Class<?>[] classArray = clazz.getInterfaces();
        if (classArray != null) {
            n = 0;
            while (n < classArray.length) {
                clazz3 = classArray[n];
                Field field2 = SymbolResolver.findField(clazz3, string, clazz2);
                if (field2 != null) {
                    return field2;
                }
                ++n;
            }
        }
        return null;
    }

    /**
     * Resolves a field slot whose descriptor has three parts split by char 8: the owner class key
     * in base 36, the field name, and the field type key in base 36. For example, the parts "a1",
     * "count" and "z" give owner key 361 (10 × 36 + 1), name count and type key 35.
     */
    public static Field resolveField(long l, long l2) {
        StringBuffer stringBuffer;
        int n = SymbolResolver.slotIndex(l, l2);
        Object object2 = resolvedCache[n];
        if (object2 instanceof String) {
            String descriptor = descriptors[n];
            int n2 = descriptor.indexOf(8);
            // The owner is resolved first, and resolveClass may itself decode and load other slots
            // on the way.
            Class ownerClass = SymbolResolver.resolveClass(Long.parseLong(descriptor.substring(0, n2), 36), 0L);
            int n3 = ++n2;
            n2 = descriptor.indexOf(8, n2);
            String string = descriptor.substring(n3, n2);
            int n4 = n2 + 1;
            // The type part runs to the end of the descriptor, with no trailing separator, unlike
            // method descriptors.
            Class clazz = SymbolResolver.resolveClass(Long.parseLong(descriptor.substring(n4), 36), 0L);
            Class clazz2 = ownerClass;
            // Walks from the owner up the superclass chain, checking at each class its declared
            // fields and then its interfaces. A field reached through a subclass's interface is
            // therefore found before one declared in a superclass.
            while (true) {
                Field found = SymbolResolver.findDeclaredField(clazz2, string, clazz);
                if (found != null) {
                    resolvedCache[n] = found;
                    return found;
                }
                Class<?>[] classArray = clazz2.getInterfaces();
                if (classArray != null) {
                    int n5 = 0;
                    while (n5 < classArray.length) {
                        Class clazz3 = classArray[n5];
                        Field field = SymbolResolver.findField(clazz3, string, clazz);
                        if (field != null) {
                            resolvedCache[n] = field;
                            return field;
                        }
                        ++n5;
                    }
                }
                // The walk ends only after a class named java.lang.Object has been searched. A
                // null superclass, which getSuperclass returns for interfaces and primitives, is
                // replaced by the class in the slot chosen by the fixed key on the following line,
                // rather than ending the loop.
                if (!clazz2.getName().equals("java.lang.Object")) {
                    clazz2 = clazz2.getSuperclass();
                    if (clazz2 != null) continue;
                    clazz2 = SymbolResolver.resolveClass(956160575916109L, 0L);
                    continue;
                }
                break;
            }
            // Reached only when the search fails. The message names the owner, the type and the
            // field, and the slot stays unresolved, so a later call repeats the whole search.
            stringBuffer = new StringBuffer();
            stringBuffer.append("NoSuchFieldException in ").append(ownerClass.getName()).append(' ').append(clazz.getName()).append(' ').append(string);
            throw new RuntimeException(stringBuffer.toString());
        }
        return (Field)object2;
    }

    /**
     * Matches the name, the exact return type, the parameter count n and each parameter type by
     * identity; cArray must hold at least n entries. The first match in getDeclaredMethods order
     * wins.
     */
    private static Method findDeclaredMethod(Class clazz, String string, Class clazz2, int n, Class[] cArray) {
        Method[] methodArray = clazz.getDeclaredMethods();
        for (int i = 0; i < methodArray.length; ++i) {
            Method method = methodArray[i];
            if (!method.getName().equals(string) || method.getReturnType() != clazz2) continue;
            Class<?>[] classArray = method.getParameterTypes();
            if (classArray.length != n) continue;
            boolean bl = true;
            for (int j = 0; j < n; ++j) {
                if (classArray[j] == cArray[j]) continue;
                bl = false;
                break;
            }
            if (!bl) continue;
            return method;
        }
        return null;
    }

    /**
     * Searches like findField: the class's own declared methods, then its interfaces depth-first,
     * with no superclasses.
     */
    private static Method findMethod(Class clazz, String string, Class clazz2, int n, Class[] cArray) {
        int n2;
        Class clazz3;
        Method method = SymbolResolver.findDeclaredMethod(clazz, string, clazz2, n, cArray);
        if (method != null) {
            return method;
        }
        Class<?>[] classArray2 = clazz.getInterfaces();
        if (classArray2 != null) {
            n2 = 0;
            while (n2 < classArray2.length) {
                clazz3 = classArray2[n2];
                Method method2 = SymbolResolver.findMethod(clazz3, string, clazz2, n, cArray);
                if (method2 != null) {
                    return method2;
                }
                ++n2;
            }
        }
        return null;
    }

    /**
     * Resolves a method slot. The descriptor is the owner key and the name, followed by one or
     * more base-36 type keys, each followed by char 8; the last type key is the return type and
     * the ones before it are the parameters. The found Method replaces the slot's String.
     */
    public static Method resolveMethod(long l, long l2) {
        Class clazz;
        StringBuffer stringBuffer;
        int n = SymbolResolver.slotIndex(l, l2);
        Object object2 = resolvedCache[n];
        if (object2 instanceof String) {
            String descriptor = descriptors[n];
            int n2 = descriptor.indexOf(8);
            Class ownerClass = SymbolResolver.resolveClass(Long.parseLong(descriptor.substring(0, n2), 36), 0L);
            int n3 = ++n2;
            n2 = descriptor.indexOf(8, n2);
            String string = descriptor.substring(n3, n2);
            // Counts the separators after the one ending the name. Since each type key is followed
            // by one, n3 is the number of type keys and n5 is the parameter count; for example, a
            // descriptor ending "name\bP1\bP2\bR\b" gives n3 of 3 and n5 of 2.
            n3 = -1;
            int n4 = n2;
            do {
                ++n3;
            } while ((n4 = descriptor.indexOf(8, ++n4)) > -1);
            int n5 = n3 - 1;
            Class[] cArray = new Class[n5];
            clazz = null;
            // Resumes just after the name's separator. After the loop, clazz holds the last type
            // resolved, which is the return type used by both searches.
            n4 = n2 + 1;
            // The last type in the descriptor is the return type, the ones before it are the parameters
            for (int i = 0; i < n3; ++i) {
                n2 = descriptor.indexOf(8, n4);
                String string2 = descriptor.substring(n4, n2);
                clazz = SymbolResolver.resolveClass(Long.parseLong(string2, 36), 0L);
                if (i < n5) {
                    cArray[i] = clazz;
                }
                n4 = n2 + 1;
            }
            // The first pass checks declared methods only, up the whole superclass chain. A method
            // declared in any class of the chain is thus preferred over one found through
            // interfaces in the second pass.
            Class current = ownerClass;
            while (true) {
                Method found = SymbolResolver.findDeclaredMethod(current, string, clazz, n5, cArray);
                if (found != null) {
                    resolvedCache[n] = found;
                    return found;
                }
                if (current.getName().equals("java.lang.Object")) {
                    break;
                }
                current = current.getSuperclass();
                // As in resolveField, a null superclass is replaced by the class held under the
                // fixed key, and the pass ends only once java.lang.Object has been checked.
                if (current == null) {
                    current = SymbolResolver.resolveClass(956160575916109L, 0L);
                    continue;
                }
            }
            // The second pass restarts at the owner and, for each class in the chain, searches its
            // interfaces and their superinterfaces depth-first.
            current = ownerClass;
            while (true) {
                Class<?>[] classArray = current.getInterfaces();
                if (classArray != null) {
                    for (int i = 0; i < classArray.length; ++i) {
                        Class clazz2 = classArray[i];
                        Method method = SymbolResolver.findMethod(clazz2, string, clazz, n5, cArray);
                        if (method != null) {
                            resolvedCache[n] = method;
                            return method;
                        }
                    }
                }
                if (!current.getName().equals("java.lang.Object")) {
                    current = current.getSuperclass();
                    if (current != null) continue;
                    current = SymbolResolver.resolveClass(956160575916109L, 0L);
                    continue;
                }
                break;
            }
            // Reached when both passes fail. The message lists the owner, the return type, the
            // name and the comma-separated parameter types, and the slot stays unresolved.
            stringBuffer = new StringBuffer();
            stringBuffer.append("NoSuchMethodException in ").append(ownerClass.getName()).append(' ').append(clazz.getName()).append(' ').append(string).append('(');
            for (int i = 0; i < n5; ++i) {
                Class clazz3 = cArray[i];
                stringBuffer.append(clazz3.getName());
                if (i + 1 >= n5) continue;
                stringBuffer.append(", ");
            }
            stringBuffer.append(')');
            throw new RuntimeException(stringBuffer.toString());
        }
        return (Method)object2;
    }

    /**
     * These overloads build argument arrays for a reflective call. Each call returns a new array,
     * and primitive arguments are boxed.
     */
    public static Object[] packArgs() {
        return new Object[0];
    }

    public static Object[] packArgs(Object object, Object object2) {
        return new Object[]{object, object2};
    }

    public static Object[] packArgs(Object object) {
        return new Object[]{object};
    }

    /**
     * The int is autoboxed to Integer, which Method.invoke unboxes again for an int parameter.
     */
    public static Object[] packArgs(int n) {
        return new Object[]{n};
    }

    public static Object[] packArgs(boolean bl) {
        return new Object[]{bl};
    }

    /**
     * Keeps the arguments in the order given: object, int, object, int, int.
     */
    public static Object[] packArgs(Object object, int n, Object object2, int n2, int n3) {
        return new Object[]{object, n, object2, n2, n3};
    }

    /**
     * Decodes bytes with a simple UTF-8-like scheme. Each step consumes at least one byte and
     * writes at most one char, so the char array sized to the byte count is always large enough,
     * and the result is trimmed to n.
     */
    private static String decodeUtf8(byte[] byArray) {
        int n = 0;
        int length;
        char[] cArray = new char[length = byArray.length];
        for (int i = 0; i < length; ++i) {
            int by;
            // Any byte below 0xC0, including a stray continuation byte from 0x80 to 0xBF, becomes
            // a char of the same value.
            if ((by = 0xFF & byArray[i]) < 192) {
                cArray[n++] = (char)by;
            } else if (by < 224) {
                char c = (char)((char)(by & 0x1F) << 6);
                ++i;
                char c2 = (char)(c | (char)(byArray[i] & 0x3F));
                cArray[n++] = c2;
            } else if (i < length - 2) {
                char c = (char)((char)(by & 0xF) << 12);
                ++i;
                char c2 = (char)(c | (char)(byArray[i] & 0x3F) << 6);
                ++i;
                char c3 = (char)(c2 | (char)(byArray[i] & 0x3F));
                cArray[n++] = c3;
            }
        }
        return new String(cArray, 0, n);
    }

    /*
     * Decrypts an entry with a per-thread DES cipher and caches the result.
     */
    private static String decryptEntry(int n, long l) {
        try {
            // The table index is n XORed with the low 15 bits of l, then with 0x5E84. For example,
            // an n of 0x5E86 with low bits 0x0003 gives 0x5E85, and then index 1. The same l also
            // supplies the DES key below.
            int n2 = n ^ (int)(l & 0x7FFFL);
            int n3 = 0x5E84;
            // A cached plaintext is returned without touching the cipher.
            if (decryptedCache[n2 ^ n3] == null) {
                Object[] objectArray;
                try {
                    // A Cipher keeps state between init and doFinal, so each thread gets its own
                    // set of three, created on that thread's first miss and kept in
                    // threadArgsCache.
                    Long l2 = Thread.currentThread().getId();
                    objectArray = (Object[])threadArgsCache.get(l2);
                    if (objectArray == null) {
                        objectArray = new Object[]{Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadArgsCache.put(l2, objectArray);
                    }
                }
                catch (Exception exception) {
                    // A failure to obtain the DES cipher or key factory is wrapped in an unchecked
                    // exception.
                    throw new RuntimeException("com/jetbrains/gateway/ssh/e", exception);
                }
                int n4 = 0;
                // The key bytes are l in big-endian order; for example, 0x0102030405060708 gives
                // the bytes 01 through 08.
                byte[] byArray = new byte[8];
                byArray[0] = (byte)(l >>> 56);
                for (int i = 1; i < 8; ++i) {
                    byArray[i] = (byte)(l << i * 8 >>> 56);
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                // On each miss the cipher is reinitialized for decryption (mode 2 is
                // Cipher.DECRYPT_MODE) with this entry's key and the shared IV. This is what lets
                // one cipher per thread serve every entry.
                SecretKey secretKey = ((SecretKeyFactory)objectArray[n4 + 1]).generateSecret(dESKeySpec);
                ((Cipher)objectArray[n4]).init(2, secretKey, (IvParameterSpec)objectArray[n4 + 2]);
                // ISO-8859-1 maps each char from 0 to 255 to one byte, turning the stored string
                // back into the raw ciphertext bytes.
                byArray = cipherTexts[n2 ^ n3].getBytes("ISO-8859-1");
                String string = SymbolResolver.decodeUtf8(((Cipher)objectArray[n4]).doFinal(byArray));
                SymbolResolver.decryptedCache[n2 ^ n3] = string;
            }
            return decryptedCache[n2 ^ n3];
        }
        catch (Throwable throwable) {
            // Checked exceptions from key setup, decryption, padding or encoding pass through
            // unwrapped and undeclared.
            throw SymbolResolver.rethrow(throwable);
        }
    }

    /*
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // T is inferred at each call site, so callers need no throws clause. The RuntimeException
        // return type lets callers write throw rethrow(t), which tells the compiler the path ends,
        // though this method never returns normally.
        throw (T)throwable;
    }

    static {
        try {
            // This is the DES key for the first pass, derived from seed; the same l, XORed again,
            // is passed to initEntries.
            long l = SymbolResolver.seed ^ 0x1753D89AEA68L;
            threadArgsCache = new HashMap<>(13);
            // These setup objects are local and used only here; later decryption in decryptEntry
            // uses the per-thread objects instead.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                // Packs l into eight key bytes in big-endian order, the same way decryptEntry
                // does.
                keyBytes[n] = (byte)(l << n * 8 >>> 56);
                ++n;
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Sized for all 110 entries. The two packed runs below fill it in order, the second
            // continuing at n2 where the first stopped.
            String[] strings = new String[110];
            int n2 = 0;
            String string = "";
            int n3 = "".length();
            // c holds the length of the first record. After each record, the character that
            // follows gives the next record's length, and the ++n4 at the top of the loop steps
            // over that character.
            char c = '(';
            int n4 = -1;
            while (true) {
                ++n4;
                // Each record is decrypted, decoded, interned and stored, but it is still
                // ciphertext for decryptEntry's second pass.
                String string2 = SymbolResolver.decodeUtf8(cipher.doFinal(string.substring(n4, n4 + c).getBytes("ISO-8859-1"))).intern();
                strings[n2++] = string2;
                // The run ends once the position reaches or passes the end of the packed string.
                if ((n4 += c) >= n3) break;
                c = string.charAt(n4);
            }
            string = "";
            n3 = "".length();
            // The second run has its own first-record length, and its records are appended after
            // those of the first run.
            c = 'P';
            n4 = -1;
            while (true) {
                ++n4;
                String string3 = SymbolResolver.decodeUtf8(cipher.doFinal(string.substring(n4, n4 + c).getBytes("ISO-8859-1"))).intern();
                strings[n2++] = string3;
                if ((n4 += c) >= n3) break;
                c = string.charAt(n4);
            }
            // The four tables must exist before initEntries runs. It writes resolvedCache and
            // descriptors and calls decryptEntry, which reads cipherTexts and decryptedCache.
            cipherTexts = strings;
            decryptedCache = new String[110];
            resolvedCache = new Object[110];
            descriptors = new String[110];
            SymbolResolver.initEntries(l ^ 0x10CE33624482L);
        }
        catch (Throwable throwable) {
            // A non-Error throwable thrown here fails class initialization as
            // ExceptionInInitializerError, and later uses of the class then fail with
            // NoClassDefFoundError.
            throw SymbolResolver.rethrow(throwable);
        }
    }
}
