package com.b.e.view;

import com.app.entity.Registry;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.Rect2D;
import com.game.engine.math.vector.Vector3;
import com.b.e.resource.ResourceBank;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.util.array.ObjectList;

public abstract class RectUtils {
	/**过滤专用*/
	public static final LayerFilter IDENTITY = new LayerFilter();

	/**各变换的名称*/
	public static final String[] TRANSFORM_NAMES = { "NONE", "ROT90", "ROT180",
			"ROT270", "MIRROR", "MIRROR_ROT90", "MIRROR_ROT180",
			"MIRROR_ROT270" };
	/**临时*/
	private static final BoundingBox2 scratch = new BoundingBox2();

	/**
	 * x * 2 - 1，将[0,1]映射为[-1,1]
	 * @param x
	 * @return float
	 */
	public static float toNdc(float x) {
		// Example: 0.25 maps to -0.5.
		return x * 2f - 1f;
	}

	/**
	 * 右对齐 左右居中  右
	 * @param x
	 * @param width
	 * @param flags
	 * @return float
	 */
	public static float selectAnchor(float x, float width, int flags) {
		// Bit 2 returns width itself, and bit 4 the midpoint of x and width. Bit 2 wins when both
		// are set.
		if ((flags & 2) != 0) {
			return width;
		} else {
			return (flags & 4) != 0 ? (x + width) / 2 : x;
		}
	}

	/**
	 * 转换为X
	 * @param context
	 * @param x
	 * @return float
	 */
	public static float toLocalX(Rect2D context, float x){
	    // A zero width gives an infinite or NaN result.
	    return (x - context.x)/context.width;
	}
	/**
	 * 转换为Y
	 * @param context
	 * @param y
	 * @return float
	 */
	public static float toLocalY(Rect2D context, float y){
	    return (y - context.y)/context.height;
	}
	/**
	 * 设置标志
	 * @param appFlags
	 * @param flag
	 * @return int
	 */
	public static int setFlagBit(int appFlags, int flag) {
		if (flag == 1) {
			// Sets bit 8 only when flag is exactly 1 and clears it for any other value.
			return appFlags |= 8;
		}
		return appFlags &= (~8);
	}

	/**
	 * 按数据中的后缀逐个加载资源，返回并记录第一个结果
	 * 
	 * @param manager
	 * @param s
	 * @param fsData
	 * @param int2
	 * @return int
	 */
	public static int internString(ResourceBank manager,
			String s, short[] fsData, int int2) {
		// Layout: [0] is the count, [1] receives the result, and [2+i] holds offsets. At each
		// offset, [b+3] is the suffix length and the characters start at [b+4].
		int c = fsData[0];
		int d = -1;
		for (int i = 0; i < c; i++) {
			int b = fsData[2 + i];
			int size = fsData[b + 3];
			String tmpStr = s;
			for (int j = 0; j < size; j++) {
				tmpStr += ((char) fsData[b + 4 + j]);
			}
			int tmpRes = manager.loadResource(tmpStr,
					2, int2);
			if (i == 0) {
				d = tmpRes;
			}
		}

		// Only the first load's result is kept, truncated to short. A count of 0 stores and
		// returns -1.
		fsData[1] = (short) d;
		return d;
	}

	/**
	 * 导入相关边界信息
	 * @param b
	 * @param target
	 * @return Object
	 */
	public static Object fetchPacked(SceneNode b,
			ObjectList target) {
		// Binds the target list to the shared pool before collecting into it.
		Registry.nodePool.assign(target, IDENTITY);
		return SentityHelper.runVisitor(b,
				Registry.nodePool);
	}
	/**
	 * 创建边界信息
	 * @param anchorX
	 * @param anchorY
	 * @param anchorZ
	 * @param width
	 * @param height
	 * @param depth
	 * @param offsetX
	 * @param offsetY
	 * @param offsetZ
	 * @param transform
	 * @param rects
	 */
	private static void computeBounds(float anchorX, float anchorY,
			float anchorZ, float width, float height, float depth,
			float offsetX, float offsetY, float offsetZ, int transform,
			BoundingBox rects) {
		// Odd transforms are quarter turns, so width and height swap.
		if (isRotated(transform)) {
			float temp = width;
			width = height;
			height = temp;
		}
		// An offset is a fraction of the size. Example: anchor 10, offset 0.5 and width 4 give min
		// 8 and max 12.
		float minX = anchorX - offsetX * width;
		float minY = anchorY - offsetY * height;
		float minZ = anchorZ - offsetZ * depth;

		rects.minX = minX;
		rects.minY = minY;
		rects.minZ = minZ;
		rects.maxX = minX + width;
		rects.maxY = minY + height;
		rects.maxZ = minZ + depth;
	}

	/**
	 * 计算相应的矩形框，旋转时交换宽高
	 * @param cx
	 * @param cy
	 * @param width
	 * @param height
	 * @param offsetX
	 * @param offsetY
	 * @param transform
	 * @param rects
	 */
	public static void computeRect(float cx, float cy, float width,
			float height, float offsetX, float offsetY, int transform,
			BoundingBox2 rects) {
		if (isRotated(transform)) {
			float temp = width;
			width = height;
			height = temp;
		}
		float minX = cx - offsetX * width;
		float minY = cy - offsetY * height;
		rects.minX = minX;
		rects.minY = minY;
		rects.maxX = (minX + width);
		rects.maxY = (minY + height);
	}

	/**
	 * 按照所需的对齐方式计算矩形边框，旋转时交换宽高
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param top
	 * @param transform
	 * @param rects
	 */
	public static void computeAlignedRect(float x, float y, float width,
			float height, int top, int transform, BoundingBox2 rects) {
		if (isRotated(transform)) {
			float temp = width;
			width = height;
			height = temp;
		}
		// Bit 2 aligns to the right and bit 4 centres. Bit 2 wins when both are set, and bits 0x10
		// and 0x20 do the same for y.
		if ((top & 2) != 0) {
			x -= width;
		} else if ((top & 4) != 0) {
			x -= width * 0.5f;
		}
		if ((top & 0x10) != 0) {
			y -= height;
		} else if ((top & 0x20) != 0) {
			y -= height * 0.5f;
		}
		rects.minX = x;
		rects.minY = y;
		rects.maxX = x + width;
		rects.maxY = y + height;
	}

	/**
	 * 通过变换标志计算旋转过后（0,0）锚点处的旋转矩形
	 * 
	 * @param width
	 * @param height
	 * @param transform
	 * @param rects
	 */
	public static void computeRotatedRect(float width, float height,
			int transform, BoundingBox2 rects) {
		// Transforms 0 to 7 follow TRANSFORM_NAMES. Any other value gives the untransformed box.
		switch (transform) {
		case 1:
			rects.minX = 0;
			rects.minY = -width;
			rects.maxX = height;
			rects.maxY = 0;
			break;
		case 2:
			rects.minX = -width;
			rects.minY = -height;
			rects.maxX = 0;
			rects.maxY = 0;
			break;
		case 3:
			rects.minX = -height;
			rects.minY = 0;
			rects.maxX = 0;
			rects.maxY = width;
			break;
		case 4:
			rects.minX = -width;
			rects.minY = 0;
			rects.maxX = 0;
			rects.maxY = height;
			break;
		case 5:
			rects.minX = 0;
			rects.minY = 0;
			rects.maxX = height;
			rects.maxY = width;
			break;
		case 6:
			rects.minX = 0;
			rects.minY = -height;
			rects.maxX = width;
			rects.maxY = 0;
			break;
		case 7:
			rects.minX = -height;
			rects.minY = -width;
			rects.maxX = 0;
			rects.maxY = 0;
			break;
		default:
			rects.minX = 0;
			rects.minY = 0;
			rects.maxX = width;
			rects.maxY = height;
			break;
		}
	}

	/**
	 * 计算整数类型的矩形
	 * 
	 * @param ex
	 * @param ey
	 * @param width
	 * @param height
	 * @param anchor
	 * @param transform
	 * @param rect
	 */
	public static void computeIntRect(int ex, int ey, int width, int height,
			int anchor, int transform, Rect2D rect) {
		if (isRotated(transform)) {
			int temp = width;
			width = height;
			height = temp;
		}
		int x = ex;
		int y = ey;
		
		
		if ((anchor & 2) != 0) {
			x -= width;
		} else if ((anchor & 4) != 0) {
			// Integer division: a width of 5 shifts by 2.
			x -= width / 2;
		}
		if ((anchor & 0x10) != 0) {
			y -= height;
		} else if ((anchor & 0x20) != 0) {
			y -= height / 2;
		}
		rect.x = x;
		rect.y = y;
		rect.width = width;
		rect.height = height;
	}

	/**
	 * 填充锚点信息
	 * 
	 * @param appFlags
	 * @param vi
	 */
	public static void fillTransform(int appFlags, Vector3 vi) {
		vi.x = getAnchorX(appFlags);
		vi.y = getAnchorY(appFlags);
		// z is always 0.
		vi.z = getNoOffset(appFlags);
	}

	/**
	 * 按锚点和变换计算边界
	 * 
	 * @param src
	 * @param v
	 * @param transform
	 * @param dest
	 */
	public static void transformBounds(BoundingBox src,
			Vector3 v, int transform, BoundingBox dest) {
		computeBounds(src.minX, src.minY, src.minZ, src.maxX - src.minX,
				src.maxY - src.minY, src.maxZ - src.minZ, v.x, v.y, v.z,
				transform, dest);
	}

	/**
	 * 旋转指定区域
	 * @param src
	 * @param transform
	 * @param dest
	 */
	public static void rotateRect(BoundingBox2 src,
			int transform, BoundingBox2 dest) {
		switch (transform) {
		case 1:
			dest.minX = -src.maxY;
			dest.minY = src.minX;
			dest.maxX = -src.minY;
			dest.maxY = src.maxX;
			break;
		case 2:
			dest.minX = -src.maxX;
			dest.minY = -src.maxY;
			dest.maxX = -src.minX;
			dest.maxY = -src.minY;
			break;
		case 3:
			dest.minX = src.minY;
			dest.minY = -src.maxX;
			dest.maxX = src.maxY;
			dest.maxY = -src.minX;
			break;
		case 4:
			dest.minX = -src.maxX;
			dest.minY = src.minY;
			dest.maxX = -src.minX;
			dest.maxY = src.maxY;
			break;
		case 5:
			dest.minX = -src.maxY;
			dest.minY = -src.maxX;
			dest.maxX = -src.minY;
			dest.maxY = -src.minX;
			break;
		case 6:
			dest.minX = src.minX;
			dest.minY = -src.maxY;
			dest.maxX = src.maxX;
			dest.maxY = -src.minY;
			break;
		case 7:
			dest.minX = src.minY;
			dest.minY = src.minX;
			dest.maxX = src.maxY;
			dest.maxY = src.maxX;
			break;
		default:
			dest.minX = src.minX;
			dest.minY = src.minY;
			dest.maxX = src.maxX;
			dest.maxY = src.maxY;
			break;
		}
	}

	/**
	 * 变换矩形至新的空间
	 * @param src
	 * @param dest
	 * @param anchorX
	 * @param anchorY
	 * @param transform
	 */
	public static void transformRect(BoundingBox2 src, BoundingBox2 dest,
			float anchorX, float anchorY, int transform) {
		// With bit 8 set, only a pure rotation of the low three bits is applied and the anchors
		// are ignored. Otherwise src's min corner acts as the anchor point.
		if ((transform & 8) != 0) {
			rotateRect(src, transform & (~8), dest);
		} else {
			BoundingBox2 bb = RectUtils.scratch;
			RectUtils.computeRect(src.minX, src.minY, src.maxX - src.minX,
					src.maxY - src.minY, anchorX, anchorY, transform, bb);
			dest.minX = (bb.minX);
			dest.minY = (bb.minY);
			dest.maxX = (bb.maxX);
			dest.maxY = (bb.maxY);
		}
	}
	
	/**
	 * 按照坐标状态判定触发
	 * @param cx
	 * @param value
	 * @param ref
	 * @return boolean
	 */
	public static final boolean isPastThreshold(int cx,float value,float ref){
	    // Any cx other than 0 or 1 always counts as passed.
	    if(cx==0){
	        return (value >= ref);
	    }else if(cx==1){
	        return (ref >= value);
	    }
	    return true;
	}
	/**
	 * 1 - y * 2，将[0,1]映射为[1,-1]
	 * @param y
	 * @return float
	 */
	public static float invertNdc(float y){
		// Example: 0.25 maps to 0.5.
		return 1 - y * 2f;
	}
	/**
	 * 下对齐 上下居中  上
	 * @param x
	 * @param width
	 * @param flags
	 * @return float
	 */
	public static float selectOffset(float x, float width, int flags) {
		if ((flags & 0x10) != 0) {
			return width;
		}
		return (flags & 0x20) != 0 ? (x + width) / 2 : x;
	}

	/**
	 * 根据标志创建锚点向量，标志为 -1 时返回 null
	 * 
	 * @param transform
	 * @return Vector3
	 */
	public static Vector3 createTransform(int transform) {
		// -1 means no anchor.
		if (transform == -1)
			return null;
		Vector3 vi = new Vector3();
		RectUtils.fillTransform(transform, vi);
		return vi;
	}

	/**
	 * 获取 X anchor
	 * 
	 * @param appFlags
	 * @return float
	 */
	public static float getAnchorX(int appFlags) {
		if ((appFlags & 2) != 0)
			return 1;
		else if ((appFlags & 4) != 0) {
			return 0.5f;
		} else {
			return 0;
		}
	}

	/**
	 * 获取 Y anchor
	 * 
	 * @param appFlags
	 * @return float
	 */
	public static float getAnchorY(int appFlags) {
		if ((appFlags & 0x10) != 0) {
			return 1;
		}
		else if ((appFlags & 0x20) != 0) {
			return 0.5f;
		} else {
			return 0;
		}
	}

	/**
	 * 获取 z anchor，始终为 0
	 * 
	 * @param appFlags
	 * @return float
	 */
	public static float getNoOffset(int appFlags) {
		return 0;
	}

	/**
	 * 获取指定变换的弧度表示
	 * 
	 * @param transform
	 * @return float
	 */
	public static float getRotation(int transform) {
		switch (transform) {
		case 1:
		case 5:
			// These are 3π/2, π and π/2 radians, and each mirrored variant shares its unmirrored
			// angle.
			return 4.712389f;
		case 2:
		case 6:
			return 3.1415927f;
		case 3:
		case 7:
			return 1.5707964f;
		default:
			return 0;
		}
	}

	/**
	 * 是否镜像
	 * 
	 * @param flags
	 * @return boolean
	 */
	public static boolean isMirrored(int flags) {
		// Any value of 4 or more counts, including values beyond 7.
		return flags >= 4;
	}
	/**
	 * 是否旋转
	 * @param flags
	 * @return boolean
	 */
	public static boolean isRotated(int flags) {
		// Odd values are the 90 and 270 degree turns.
		return (flags & 1) != 0;
	}

}
