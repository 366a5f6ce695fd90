layout(triangles) in;
layout(triangle_strip, max_vertices = 3) out;
in vec2 vsUV[];
in vec3 vsNormal[];
out vec2 fsUV;
out vec3 fsNormal;
