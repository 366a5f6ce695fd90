// A bone's matrix: its texture column holds the matrix columns 3, 2, 1, 0 in rows 0 to 3.
mat4 boneMatrix(float bone) {
	int b = int(bone + 0.5);
	return mat4(texelFetch(boneTexture, ivec2(b, 3), 0), texelFetch(boneTexture, ivec2(b, 2), 0),
			texelFetch(boneTexture, ivec2(b, 1), 0), texelFetch(boneTexture, ivec2(b, 0), 0));
}

// Weight types: 0 BDEF, 1 BDEF2, 2 BDEF4, 3 SDEF (blended as BDEF2).
void skin(out vec4 position, out vec3 normal, out vec2 uv) {
	int type = int(boneWeightType + 0.5);
	mat4 m = boneMatrix(iBone0);
	if (type != 0) {
		m = m * fBone0Weight + boneMatrix(iBone1) * fBone1Weight;
	}
	if (type == 2) {
		m += boneMatrix(iBone2) * fBone2Weight + boneMatrix(iBone3) * fBone3Weight;
	}
	position = m * vec4(vPosition + vFace, 1.0);
	normal = normalize(mat3(m) * vNormal);
	uv = vUV;
}

void passOn(vec3 normal, vec2 uv) {
	OUT_NORMAL = normal;
	OUT_UV = uv;
}
