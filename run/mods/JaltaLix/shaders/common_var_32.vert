// Vertex attributes in the slots CSRenderHW32 binds, and the bone matrix texture.
in vec3 vPosition;
in vec3 vNormal;
in vec2 vUV;
in float boneWeightType;
in float iBone0;
in float iBone1;
in float iBone2;
in float iBone3;
in float fBone0Weight;
in float fBone1Weight;
in float fBone2Weight;
in float fBone3Weight;
in vec3 sdefC;
in vec3 sdefR0;
in vec3 sdefR1;
in vec3 vFace;
uniform sampler2D boneTexture;
uniform float boneTextureWidth;
#ifdef ENABLE_GEOM
#define OUT_UV vsUV
#define OUT_NORMAL vsNormal
#else
#define OUT_UV fsUV
#define OUT_NORMAL fsNormal
#endif
out vec2 OUT_UV;
out vec3 OUT_NORMAL;
