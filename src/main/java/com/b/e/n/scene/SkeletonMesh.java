package com.b.e.n.scene;

import com.app.log.Preconditions;
import com.b.e.scene.Scene;
import com.b.e.scene.SentityHelper;
import com.app.core.util.ArrayTypes;
import com.game.engine.math.vector.Vector3;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.SimpleTransform;
import com.b.e.q.transform2.TransformStack;
import com.b.e.q.transform2.UniformScale;
import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;

/**
 * SkeletonMesh.
 * <p/>
 * Skinned mesh whose vertices follow a hierarchy of bone nodes.
 */
public class SkeletonMesh extends CompositeMesh {

    // static scratch data for the skinning transformations
    private static final ObjectList boneBuffer = new ObjectList(8, 8);
    /**
     * Shared static scratch state: the skinning code that uses these fields is not reentrant, so
     * two meshes must not skin at the same time on different threads.
     */
    private static final UniformScale offsetVec = new UniformScale();
    private static final UniformScale scaleVec = new UniformScale();
    private static final SimpleTransform identityTransform = new Matrix4();
    private static final Vector3 tempVec = new Vector3();

    // hierarchy bone nodes, binding geometry, bone indices per vertex
    private Geometry[] boneWeights;
    /**
     * Parallel to boneWeights: bones[j] supplies the binding data stored in boneWeights[j].
     */
    private BaseRenderNode[] bones;
    /**
     * Holds boneCount slots per vertex, each an index into boneWeights or 127 for an unused slot.
     */
    private byte[] boneIndices;

    // skinned vertex buffers, bind-pose, skinned positions
    private VertexBuffer meshData;
    private Object skinBuffer;
    private Object bindPose;
    private Object skinnedPositions;

    /**
     * Creates a new SkeletonMesh.
     */
    public SkeletonMesh(Scene owner, int id, int children) {
        // The skeleton root is expected at child index 0; getRoot2 reads it from there.
        super(owner, id, children, 1, 0);
        // setupDefaults sets bit 256 in group 3, which makes computeDistance apply the material
        // scale as an inverse bind transform.
        setupDefaults();
    }

    // copy-constructor
    protected SkeletonMesh(SkeletonMesh skeleton) {
        super(skeleton);
        meshData = VertexBuffer.copyOf(skeleton.meshData, true);
        // skinnedPositions is still null at this point, so the helper is given no target to reuse
        // and sizes a new array.
        skinnedPositions = PrimitiveArrays.copyIntoSized(skeleton.skinnedPositions, skinnedPositions);
    }

    /**
     * Collects the bone nodes below root and drops those without binding data
     */
    private static int filterBoneList(LightGroup root, ObjectList geometries) {
        // Collects candidate nodes below root into the caller's list, which should already be
        // cleared.
        SentityHelper.queryFirst(root, -2, -2, geometries);

        // Iterating backwards keeps the remaining indices valid while entries are removed.
        for (int index = geometries.size() - 1; index >= 0; --index) {
            BaseRenderNode node = (BaseRenderNode)geometries.get(index);
            if (node.getBindingData() == null) {
                geometries.remove(index);
            }
        }
        return geometries.size();
    }

    /**
     * Uses boneWeights, boneIndices to set the positions or normals
     *
     * @param typeFlag   vertex data type (66 for fixed point, otherwise float)
     * @param scaleBack  scale
     * @param vertexSize vertex size
     * @param boneCount  bone count per vertex
     * @param boneWeights boneWeights
     * @param boneIndices boneIndices
     * @return vertex array in skinned-state
     */
    private static Object skinVertices(Object bindPose, int typeFlag, UniformScale scaleBack, int vertexSize, int boneCount, Geometry[] boneWeights, byte[] boneIndices) {
        // Assumes bindPose holds a whole number of vertices; any trailing partial vertex is
        // ignored.
        int vertexCount = PrimitiveArrays.lengthOfArray(bindPose) / vertexSize;

        int index = 0;
        int writePointer = 0;

        // count the used influences
        for (int deltaIdx = 0; deltaIdx < vertexCount; ++deltaIdx) {
            for (int boneIdx = 0; boneIdx < boneCount; ++boneIdx) {
                if (boneIndices[index + boneIdx] != 127) {
                    ++writePointer;
                }
            }
            index += boneCount;
        }

        float[] skinBufferFloat = null;
        int[] skinBufferFixed = null;
        // Example: 3 vertices with 2 and 1 and 2 used slots and vertexSize 3 give 5 * 3 = 15
        // entries.
        int targetSize = writePointer * vertexSize;

        if (typeFlag == 66) {
            skinBufferFixed = new int[targetSize];
        } else {
            skinBufferFloat = new float[targetSize];
        }

        int vertexRead = 0;
        int boneOffset = 0;
        writePointer = 0;

        for (int deltaIdx = 0; deltaIdx < vertexCount; ++deltaIdx) {
            // Second pass: the slot order must match the first pass so blendPositions can read the
            // copies back in sequence.
            for (int boneIdx = 0; boneIdx < boneCount; ++boneIdx) {
                byte boneIndex = boneIndices[boneOffset + boneIdx];

                if (boneIndex != 127) {
                    Geometry bone = boneWeights[boneIndex];
                    SimpleTransform matrix = bone.getPositions();

                    // Always reads bindPose as float[], whatever typeFlag says.
                    tempVec.readFrom((float[]) bindPose, vertexRead);

                    // remove bind matrix
                    if (scaleBack != null) {
                        scaleBack.transformVector(tempVec, 1);
                    }

                    // current world transformation
                    matrix.transformVector(tempVec, 1);

                    // Writes only to the float buffer, so the flow is coherent only when typeFlag
                    // is not 66.
                    tempVec.writeTo(skinBufferFloat, writePointer);
                    writePointer += vertexSize;
                }
            }
            boneOffset += boneCount;
            vertexRead += vertexSize;
        }

        // return whichever buffer was allocated
        return (skinBufferFixed != null) ? skinBufferFixed : skinBufferFloat;
    }

    /**
     * Blends the transformed influences of each vertex by their weights
     * <p/>
     * Converts bind positions to current positions
     */
    private static void blendPositions(float[] px, float[] py, int vertexCount, int vertexSize, int boneCount, Geometry[] boneWeights, byte[] boneIndices, float[] influence) {
        // deltaRead walks px densely (3 floats per used influence), while writePointer walks py by
        // vertexSize per vertex.
        int deltaRead = 0;
        int boneOffset = 0;
        int writePointer = 0;

        for (int deltaIdx = 0; deltaIdx < vertexCount; ++deltaIdx) {
            for (int boneIdx = 0; boneIdx < boneCount; ++boneIdx) {
                int boneIndex = boneOffset + boneIdx;
                byte boneId = boneIndices[boneIndex];

                if (boneId != 127) {
                    float x = px[deltaRead++];
                    float y = px[deltaRead++];
                    float z = px[deltaRead++];
                    // Uses each bone's normals transform here rather than the positions transform
                    // used in skinVertices.
                    SimpleTransform m = boneWeights[boneId].normals;

                    // load the vertex and transform it
                    tempVec.x = x;
                    tempVec.y = y;
                    tempVec.z = z;
                    m.transformVector(tempVec, 1);

                    float weight = influence[boneIndex];

                    // weighted copy (weight == 1.0f is very common)
                    if (weight == 1.0f) {
                        py[writePointer++] = tempVec.x;
                        py[writePointer++] = tempVec.y;
                        py[writePointer++] = tempVec.z;
                    } else if (boneIdx == 0) {
                        py[writePointer++] = tempVec.x * weight;
                        py[writePointer++] = tempVec.y * weight;
                        py[writePointer++] = tempVec.z * weight;
                    } else {
                        // add
                        py[writePointer++] += (tempVec.x * weight);
                        py[writePointer++] += (tempVec.y * weight);
                        py[writePointer++] += (tempVec.z * weight);
                    }
                    // Rewinds to the same vertex so every influence accumulates into one xyz
                    // triple.
                    writePointer -= 3;
                }
            }
            writePointer += vertexSize;
            boneOffset += boneCount;
        }
    }

    /**
     * Sorts the bone indices of each vertex by descending weight and stores the normalized weights
     */
    private static void buildBoneWeights(Geometry[] boneWeights, int boneCount, int vertexCount, byte[] boneIndices, Object weights, int typeFlag) {
        // Each bone's indices must rise by vertex; boneWeightIndex holds a per-bone cursor that
        // only moves forward.
        int boneWeightCount = boneWeights.length;
        int[] boneWeightIndex = new int[boneWeightCount];
        int rawOffset;

        int writePtr = 0;
        int[] rawWeights = new int[rawOffset = vertexCount * boneCount];

        // mark all slots as unused
        PrimitiveArrays.fillBytes(boneIndices, (byte) 127, 0, boneIndices.length);

        for (int vertex = 0; vertex < vertexCount; ++vertex) {
            for (int affect = 0; affect < boneWeightCount; ++affect) {
                Geometry geo = boneWeights[affect];

                // for each bone, check indexed vertices
                short[] geoIndices = geo.getIndices();
                int[] geoWeights = geo.getOffsets();

                // Matches only when the bone's next listed vertex is this one; out-of-order bone
                // data is never matched later.
                if ((boneWeightIndex[affect] < geoIndices.length) && (geoIndices[boneWeightIndex[affect]] == vertex)) {
                    int weight = geoWeights[boneWeightIndex[affect]];

                    if (weight == 0) {
                        // a zero weight means corrupt data
                        throw new IllegalStateException("SkeletonMeshJMES.initBoneInfluencesFromRaw(): Zero weight detected!");
                    }

                    // insert the bone, keeping the slots sorted by descending weight
                    for (int save = boneCount - 1; save >= 0; --save) { // insert backwards
                        // Finds the first slot whose left neighbour is heavier and inserts there,
                        // shifting lighter entries right; with more bones than slots the lightest
                        // drop off.
                        if ((save == 0) || (rawWeights[writePtr + save - 1] > weight)) { // first spot?
                            int optimal = writePtr + save;
                            int altpos = boneCount - save - 1;
                            PrimitiveArrays.insertByte(boneIndices, optimal, altpos, (byte) affect);
                            PrimitiveArrays.insertInt(rawWeights, optimal, altpos, weight);
                            break;

                        }
                    }
                    ++boneWeightIndex[affect]; // progress to next entry for bone
                }
            }
            writePtr += boneCount;  // progress to next vertex
        }

        float[] finalWeights = new float[rawOffset];
        int finalPtr = 0; // reset at 0

        // now normalize their sum
        for (int vertex = 0; vertex < vertexCount; ++vertex) {
            float sum = 0.0f;
            for (int boneIndex = 0; boneIndex < boneCount; ++boneIndex) {
                int currentMapped = finalPtr + boneIndex;

                if (boneIndices[currentMapped] != 127) {
                    // Sums only the slots kept, so after a drop-off the remaining weights still
                    // add to 1. Example: raw 3 and 1 give 0.75 and 0.25.
                    sum += rawWeights[currentMapped];
                }
            }

            for (int boneIndex = 0; boneIndex < boneCount; ++boneIndex) {
                int index = finalPtr + boneIndex;

                if (boneIndices[index] != 127) {
                    finalWeights[index] = ((float) rawWeights[index]) / sum; // normalized result
                }
            }
            finalPtr += boneCount;
        }
        // Converts the float weights into the destination type chosen by typeFlag.
        PrimitiveArrays.convertCopyByTypes(finalWeights, 0, 4, weights, 0, typeFlag, rawOffset, RenderUtil.bufferPoolLarge);
    }

    /**
     * sets the initial flags
     */
    private void setupDefaults() {
        setFlag(1, false);
        setBits(3, 256);
    }

    /**
     * get base buffer set, created on first use
     */
    private final VertexBuffer getOrCreateMeshData() {
        if (meshData == null) {
            // Created lazily because getActiveMaterial is overridden to call this, and super may
            // call it before the field is assigned.
            this.meshData = VertexBuffer.copyWithFirstType(super.getActiveMaterial(), 4);
        }
        return meshData;
    }

    /**
     * builds the data using current bones
     */
    private void rebuildSkin() {
        int bones;  // number of bone nodes collected in boneBuffer
        int maxSkinInfluence;
        Object boneIndices;
        int vertexWidth;
        // Clears the rebuild request first, so a new request made during the rebuild is not lost.
        clearBits(3, 128);
        boneBuffer.clear();

        // get root, bone nodes, stores actual list
        LightGroup root = getRoot2();
        bones = filterBoneList(root, boneBuffer);
        BaseRenderNode[] boneArray = new BaseRenderNode[bones];

        // update the bone list
        boneBuffer.toArray(boneArray);
        // setBones fills boneWeights, which buildBoneWeights and skinVertices read below.
        setBones(boneArray);

        // retrieve the vertex buffer
        VertexBuffer mesh = getOrCreateMeshData();
        VertexAttributeArray vertexArray = mesh.getFirstAttribute();

        int vertexCount = vertexArray.getVertexCount();
        int rawInfluence = vertexArray.dataType;

        // set number of bone influences
        maxSkinInfluence = (rawInfluence == 66) ? 2 :
                vertexArray.getOwner().getDrawList().getIntValue("maxTransformsPerVertex");

        // adjust to available number
        if (bones > maxSkinInfluence) {
            // From here on bones is the number of slots per vertex, not the number of bone nodes.
            bones = maxSkinInfluence;
        }

        vertexWidth = vertexCount * bones;

        // set the skin's data type, and create the affected bones arrays
        int packInfluence = (rawInfluence == 4) ? 4 : 66;

        NodeFactory owner = getOwnerContext();
        this.boneIndices = new byte[vertexWidth];
        boneIndices = this.skinBuffer = ArrayTypes.newArray(packInfluence, vertexWidth);

        buildBoneWeights(boneWeights, bones, vertexCount, this.boneIndices, boneIndices, packInfluence);

        if (packInfluence == 66) {
            // Shifts the stored integer weights right by 8 bits.
            PrimitiveArrays.shiftRightInts((int[]) ((Object) skinBuffer), 8, 0, vertexWidth);
        }

        String note = getLocale();

        VertexAttributeArray locatorAttribute = owner.createBufferObject(6, 0, bones, vertexCount, note);
        VertexAttributeArray handleAttribute = owner.createBufferObject(7, packInfluence, bones, vertexCount, note);

        locatorAttribute.putBytes(0, this.boneIndices, 0, vertexCount);
        handleAttribute.writeConverted(0, skinBuffer, 0, vertexCount, packInfluence);

        mesh.setAttribute(6, locatorAttribute);
        mesh.setAttribute(7, handleAttribute);

        // get a correctly typed buffer that has the bind-pose
        short elementSize = vertexArray.elementSize;

        // Identity scale is dropped to null so skinVertices skips the extra transform.
        UniformScale uniboundScale = getMaterial().getExtraData();

        // ignore if identity scale for storing
        if ((uniboundScale != null) && uniboundScale.isIdentity()) {
            uniboundScale = null;
        }
        // bindPose gets a fresh buffer here; computeDistance later writes the blended positions
        // into it.
        this.skinnedPositions = skinVertices(bindPose = vertexArray.allocateArray(), rawInfluence, uniboundScale, elementSize, bones, boneWeights, this.boneIndices);

        if (rawInfluence == 66) {
            UniformScale scaleTransform = scaleVec;
            if (uniboundScale == null) {
                scaleTransform.reset();
            } else {
                scaleTransform.setTransform(uniboundScale);
            }
            // Overwrites the scale set just above with twice the scale limit, for fixed-point
            // data.
            scaleVec.setUniformScale(2.0f * scaleVec.getScaleLimit());
            mesh.setExtraData(scaleVec);
        } else {
            if (!hasAnyBit(3, 256)) {
                mesh.setExtraData((UniformScale) null);
            }
        }
        SentityHelper.updateBounds(root, 3, 64, 3, 32);
        SentityHelper.updateBounds(root, 0, 1024, 0, 2048);
    }

    @Override
    public void setMaterial(VertexBuffer mat) {
        super.setMaterial(mat);
        // Requests a skin rebuild on the next computeDistance.
        setBits(3, 128);
    }

    /**
     * Set the bone hierarchy.
     *
     * @param bones
     */
    public void setBones(BaseRenderNode[] bones) {
        int bc = bones.length;

        // Keeps its own array so later changes by the caller do not alter the bone list.
        this.bones = (BaseRenderNode[]) PrimitiveArrays.copyRefsBounded(bones, new BaseRenderNode[bc]);
        this.boneWeights = new Geometry[bc];

        SimpleTransform identity = identityTransform;

        for (int j = 0; j < bc; ++j) {
            BaseRenderNode bone = this.bones[j];

            isBoneUnderRoot(bone);

            // cache the binding data of the bone
            Geometry geo = bone.getBindingData();
            boneWeights[j] = geo;

            // identity here, since raw data bind-pose = identity
            applyFilter(bone, identity);
            geo.setPositions(identity);

            // clear existing offsets
            geo.flush();
        }
    }

    /**
     * Checks whether the bone is the root node or lies below it.
     *
     * @param retBone
     * @return true when the bone is the root or a descendant of it
     */
    public final boolean isBoneUnderRoot(BaseRenderNode retBone) {
        LightGroup root = getRoot2();
        return (retBone == root) || SentityHelper.isDescendant(retBone, root);
    }

    @Override
    public int computeDistance(int typeOffset) {
        // rebuild info if flag was set
        if (hasAnyBit(3, 128)) {
            // Rebuilds before super runs so the buffers used below match the current bones.
            rebuildSkin();
        }

        int offset = super.computeDistance(typeOffset);

        // bones present?
        if ((offset != Integer.MAX_VALUE) && (boneWeights != null) && (boneWeights.length > 0)) {
            // evaluate bone transformation
            LightGroup root = getRoot2();

            VertexBuffer matMesh = getOrCreateMeshData();
            VertexAttributeArray compTrans = matMesh.getFirstAttribute();
            VertexAttributeArray bi = matMesh.getAttributeAt(6);

            Object outPos = bindPose;
            int vertices = compTrans.getVertexCount();
            int influenceType = compTrans.dataType;

            short elementsize = compTrans.elementSize;
            short bisize = bi.elementSize;

            TransformStack pool = getPool();
            pool.reset();

            UniformScale materialScale = null;
            UniformScale invMatrix = null;

            // if using the scale back, take the material's scale
            if (hasAnyBit(3, 256)) {
                materialScale = getMaterial().getExtraData();
                invMatrix = (materialScale != null) ? offsetVec : null;
            }

            if (invMatrix != null) {
                // fixed-point data uses twice the scale
                float scaleFactor = materialScale.scale;
                // Example: a material scale of 0.5 gives 1 / 0.5 = 2 for float data and 1 / (2 *
                // 0.5) = 1 for fixed-point data.
                scaleFactor = 1.0f / ((influenceType == 66) ? (2.0f * scaleFactor) : scaleFactor);

                // use the binding matrix for scaling
                invMatrix.setUniformScale(scaleFactor);
                invMatrix.setTranslation(-materialScale.tx, -materialScale.ty, -materialScale.tz);
            }
            root.renderChildren(pool, invMatrix);

            // write into bindPose
            if (influenceType == 66) {
                // Blending fixed-point positions is not implemented and throws.
                Preconditions.throwUnimplemented("SkeletonMeshJMES.", "animate");
            } else {
                blendPositions((float[]) ((Object) skinnedPositions), (float[]) outPos, vertices, elementsize, bisize, boneWeights, boneIndices, (float[]) ((Object) skinBuffer));
            }
            compTrans.writeConverted(0, outPos, 0, compTrans.getVertexCount(), influenceType);
            invalidateTree();
        }
        return offset;
    }

    @Override
    protected final VertexBuffer getActiveMaterial() {
        return getOrCreateMeshData();
    }

    public final LightGroup getRoot2() {
        return (LightGroup) getChildAt(0);
    }

    @Override
    public Object copy() {
        return new SkeletonMesh(this);
    }

}
