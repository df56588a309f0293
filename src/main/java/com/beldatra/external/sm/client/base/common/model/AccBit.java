/*
 * Stores a set of numbered rights as bits. Each instance covers one block of 128 consecutive
 * numbers: segment holds the block index, and the 128 flags are packed into four 32-bit words.
 * Numbers are 1-based, so 1 to 128 fall in block 0 and 129 to 256 in block 1. Instance methods
 * refuse numbers from another block, while the static helpers split a list of numbers into
 * per-block objects, turn objects back into numbers, and map them to and from a DataTable.
 */
package com.beldatra.external.sm.client.base.common.model;

import com.beldatra.external.dsf.base.rpc.DataRecord;
import com.beldatra.external.dsf.base.rpc.DataTable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 操作位串。
 * </p>
 * 
 * 
 */
public final class AccBit {
	/**
	 * 按32位存储资源
	 */
	public int[] bits = new int[4];
	/**
	 * 资源段号
	 */
	public int segment;

	final private static int BITS_OF_INT = 32;
	final private static int X_ONE = 1;

	/**
	 * 创建一个空的资源对象
	 */
	public AccBit() {
	}

	/**
	 * Keeps the given array itself, not a copy, so later writes through either reference are
	 * shared; the bitwise methods expect at least four elements.
	 */
	public AccBit(int[] _bits, int _seg) {
		this.bits = _bits;
		this.segment = _seg;
	}

	public List<Integer> toBitSites() {
		return AccBit.toBitSites(this);
	}

	/**
	 * 判断当前AccBit是否包含某个资源
	 * 
	 * @param bitSite
	 *            资源信号
	 * @return 布尔 是否包含操作位
	 */
	public boolean hasRight(int bitSite) {
		// bitSite 0 maps to block -1 and is rejected explicitly, so it is never treated as a
		// right.
		return segment(bitSite) == segment && bitSite != 0
				&& hasRight(this, bitSite);
	}

	/**
	 * 为当前AccBit增加一个资源
	 * 
	 * @param bitSite
	 *            资源对象
	 * @return 布尔 添加是否成功
	 */
	public boolean addBit(int bitSite) {

		if (segment(bitSite) != segment || bitSite == 0) {
			return false;
		}

		// Example: bitSite 130 is in block 1 at site 2, so word (2-1)>>5 = 0 and bit (2-1)&31 = 1;
		// bitSite 256 gives site 128, word 3, bit 31. The local segment below is a word index 0..3
		// and shadows the field.
		bitSite = site(bitSite);
		int segment = (bitSite - 1) >> 5;
		int site = (bitSite - 1) & 0x1F;

		bits[segment] |= X_ONE << site;
		return true;
	}

	/**
	 * 将资源对象合并到当前AccBit
	 * 
	 * @param _accBit
	 *            操作位对象
	 * @return 布尔 合并是否成功
	 */
	public boolean unite(final AccBit _accBit) {
		// The other bits array must be at least as long as this one, since this length drives the
		// loop; a different block leaves this unchanged and returns false.
		if (this.segment != _accBit.segment) {
			return false;
		}
		for (int i = 0; i < this.bits.length; ++i) {
			this.bits[i] |= _accBit.bits[i];
		}
		return true;
	}

	/**
	 * 返回AccBit的字符串表示
	 * 
	 * @return String 对象
	 */
	public String toString() {
		return "AccBit: segment = " + this.segment + " bits = "
				+ java.util.Arrays.toString(this.bits);
	}

	/**
	 * <p>
	 * 通过资源信ID,获取其相应段号
	 * </p>
	 * 
	 * @param bitSite
	 *            资源信号
	 */
	public static int segment(int bitSite) {
		// 按1……128、129……256分成一个段,段号从0开始

		return ((bitSite - 1) >> 7);
	}

	/**
	 * <p>
	 * 通过资源信号,获取资源的位号
	 * </p>
	 * 
	 * @param bitSite 资源信号
	 */
	public static int site(int bitSite) {
		// Maps a number to its position 1..128 inside its block: a low 7-bit value of 0 means the
		// last position, so 128 and 256 both give 128, while 129 gives 1.
		return (bitSite & 0x7f) == 0 ? 128 : bitSite & 0x7f;
	}

	/**
	 * 判断AccBit[]对象中是否包含指定资源
	 * 
	 * @param _accBits
	 *            操作位对象
	 * @param bitSite
	 *            资源信号
	 * @return 布尔 资源是否包含
	 */
	public static boolean hasRight(AccBit[] _accBits, int bitSite) {
		// Only the first element whose block matches is consulted; later elements with the same
		// block are ignored, and no match gives false.
		boolean result = false;
		for (final AccBit _accBit : _accBits) {
			if (_accBit.segment == segment(bitSite)) {
				result = hasRight(_accBit, bitSite);
				break;
			}
		}

		return result;
	}

	private static boolean hasRight(final AccBit _accBit, int bitSite) {

		bitSite = site(bitSite);

		int segment = (bitSite - 1) >> 5;
		int site = (bitSite - 1) & 0x1F;

		return (_accBit.bits[segment] & (X_ONE << site)) != 0;
	}

	/**
	 * 返回AccBit中所有资源信号
	 * 
	 * @param _accBit
	 */
	public static List<Integer> toBitSites(final AccBit _accBit) {
		List<Integer> list = new LinkedList<Integer>();
		for (int i = 0; i < _accBit.bits.length; ++i) {
			for (int j = 0; j < BITS_OF_INT; ++j) {
				if (0 != ((X_ONE << j) & _accBit.bits[i])) {
					// Inverse of the site math: word i, bit j in block s gives j + 1 + 32i + 128s,
					// e.g. block 1, word 0, bit 1 gives 130.
					list.add(Integer.valueOf(j + 1 + (i << 5)
							+ (_accBit.segment << 7)));
				}
			}
		}
		return list;
	}

	/**
	 * 将AccBit数组转化成一个List对象
	 * 
	 * @param _accBits
	 */
	public static List<Integer> toBitSites(final AccBit[] _accBits) {
		List<Integer> list = new LinkedList<Integer>();
		for (final AccBit _accBit : _accBits) {
			list.addAll(toBitSites(_accBit));
		}
		return list;
	}

	/**
	 * 将DataTable转化成AccBit对象List
	 * 
	 * @param accBitTable
	 *            基本数据记录表对象
	 * @return AccBit对象列表
	 */
	public static List<AccBit> readTable(final DataTable accBitTable) {
		List<AccBit> accBitList = new LinkedList<AccBit>();
		// A null table yields an empty list rather than an exception.
		if (accBitTable == null)
			return accBitList;

		for (final DataRecord record : accBitTable) {
			accBitList.add(new AccBit(record.getIntArray("bits"), record
					.getInt("segment")));
		}

		return accBitList;
	}

	/**
	 * 将AccBit对象数组转化成数据表
	 * 
	 * @param accBits
	 *            AccBit对象数组
	 * @return DataTable 数据表对象
	 */
	public static DataTable createTable(final AccBit[] accBits) {
		DataTable accBitTable = new DataTable("accbittable");
		accBitTable.setColumns(new String[] { "bits", "segment" });
		for (final AccBit elem : accBits) {
			accBitTable.add(new Object[] { elem.bits, elem.segment });
		}
		return accBitTable;
	}

	/**
	 * 将List对象存储的资源号转化成AccBit对象数组
	 * 
	 * @param acc
	 *            List对象存储的资源号
	 * @return AccBit[] 对象数组
	 */
	public static AccBit[] getAccessBits(final List<Integer> acc) {
		List<AccBit> list = new LinkedList<AccBit>();
		Map<Integer, int[]> map = new HashMap<Integer, int[]>();
		for (int bitSite : acc) {
			AccBit.getAccBitMap(map, bitSite);
		}

		// HashMap keys iterate in no set order, so the element order of the result does not follow
		// the input list.
		Set<Integer> set = map.keySet();
		for (int key : set) {
			list.add(new AccBit(map.get(key), key));
		}

		return list.toArray(new AccBit[0]);
	}

	private static void getAccBitMap(Map<Integer, int[]> map, int acc) {
		int seg = segment(acc);
		int[] accBit = AccBit.constructAccessBit(site(acc));

		// Numbers of 0 or below give a negative block and are skipped; a duplicate number only ORs
		// the same bit in again.
		if (seg < 0) {
			return;
		} else if (map.containsKey(seg)) {
			int[] src = map.get(seg);
			AccBit.mergeBits(src, accBit);
		} else {
			map.put(seg, accBit);
		}
	}

	/**
	 * <p>
	 * 合并两个位串字段对象
	 * </p>
	 * 
	 * @param src
	 *            源位串对象
	 * @param tar
	 *            目标位串对象
	 */
	public static void mergeBits(int[] src, int[] tar) {
		// Null or differently sized arrays are ignored silently, leaving src unchanged.
		if (src == null || tar == null || src.length != tar.length) {
			return;
		}
		int len = src.length;
		for (int i = 0; i < len; ++i) {
			src[i] |= tar[i];
		}
	}

	/**
	 * <p>
	 * 获取bitSite对应的accBit
	 * </p>
	 * 
	 * @param bitSite
	 *            必须保证是在0-128这个范围之内
	 * @return int[] 位串
	 */
	private static int[] constructAccessBit(int bitSite) {
		int[] accessBit = { 0x00, 0x00, 0x00, 0x00 };
		// 如果为0，则统一为操作码0
		if (0 == bitSite) {
			return accessBit;
		}
		int segment = (bitSite - 1) / BITS_OF_INT;
		int site = (bitSite - 1) % BITS_OF_INT;
		accessBit[segment] |= (X_ONE << site);
		return accessBit;
	}

	/**
	 * <p>
	 * 取得SegmentID=0,bit1的AccBit
	 * </p>
	 * 
	 * @return AccBit
	 */
	public static AccBit getManagedAccBit() {
		AccBit accBit = new AccBit(new int[] { 0x01, 0x00, 0x00, 0x00 }, 0);
		return accBit;
	}

	/**
	 * <p>
	 * 比较两个操作码对象是否相同
	 * </p>
	 * 
	 * @param accBit
	 *            需要比较的操作码
	 * @return boolean 是否相同
	 */
	public boolean equals(AccBit accBit) {
		boolean result = false;
		// Overloads rather than overrides equals(Object), so collections and Object-typed calls
		// keep identity equality; a null argument throws NullPointerException when its segment is
		// read.
		if (super.equals(accBit)) {
			result = true;
		} else if (this.segment == accBit.segment && accBit.bits.length == 4
				&& this.bits[0] == accBit.bits[0]
				&& this.bits[1] == accBit.bits[1]
				&& this.bits[2] == accBit.bits[2]
				&& this.bits[3] == accBit.bits[3]) {
			result = true;
		}
		return result;
	}

}
