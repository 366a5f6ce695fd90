vec4 vertexData(float row) {
	return texture2D(VertexMatrixArray, vec2((my_VertexIDX + 0.5) / VertexMaxX, (my_VertexIDY + row + 0.5) / VertexMaxY));
}

// A bone's matrix: its texture column holds the matrix columns 3, 2, 1, 0 in rows 0 to 3.
mat4 boneMatrix(float bone) {
	float u = (bone + 0.5) / boneTextureWidth;
	return mat4(texture2D(boneTexture, vec2(u, 0.875)), texture2D(boneTexture, vec2(u, 0.625)),
			texture2D(boneTexture, vec2(u, 0.375)), texture2D(boneTexture, vec2(u, 0.125)));
}

void skin(out vec4 position, out vec3 normal, out vec2 uv) {
	vec4 p = vertexData(0.0);
	vec4 n = vertexData(1.0);
	vec4 t = vertexData(2.0);
	fsColor = vertexData(3.0);
	mat4 m = boneMatrix(t.z) * n.w + boneMatrix(t.w) * (1.0 - n.w);
	position = m * vec4(p.xyz + faceVector, 1.0);
	normal = normalize(mat3(m[0].xyz, m[1].xyz, m[2].xyz) * n.xyz);
	uv = t.xy;
}

void passOn(vec3 normal, vec2 uv) {
	fsNormal = normal;
	fsUV = uv;
}
