mat4 boneMatrix(float bone) {
	int b = int(bone + 0.5);
	return mat4(texelFetch(boneTexture, ivec2(b, 3), 0), texelFetch(boneTexture, ivec2(b, 2), 0),
			texelFetch(boneTexture, ivec2(b, 1), 0), texelFetch(boneTexture, ivec2(b, 0), 0));
}

vec4 skinnedPosition() {
	int type = int(boneWeightType + 0.5);
	mat4 m = boneMatrix(iBone0);
	if (type != 0) {
		m = m * fBone0Weight + boneMatrix(iBone1) * fBone1Weight;
	}
	if (type == 2) {
		m += boneMatrix(iBone2) * fBone2Weight + boneMatrix(iBone3) * fBone3Weight;
	}
	return m * vec4(vPosition + vFace, 1.0);
}
